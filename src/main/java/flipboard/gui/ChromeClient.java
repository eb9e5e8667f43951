/*
 * WebChromeClient that writes each page console message, with its source and line, to the web
 * view's log.
 */
package flipboard.gui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The FLWebView's chrome client: the page's console messages go to the web view's log.
 */
final class ChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        FLWebView.log.info("%s:%d: %s", message.sourceId(), message.lineNumber(), message.message());
        // Returning true marks the message as handled, so the WebView doesn't log it a second
        // time.
        return true;
    }
}
