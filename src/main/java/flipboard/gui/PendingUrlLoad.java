/*
 * Captures an FLWebView and a URL so that run can call loadUrl with them later.
 */
package flipboard.gui;

/**
 * A page load asked for before the app was ready; it is loaded once it is (FLWebView.loadUrl).
 */
final class PendingUrlLoad implements Runnable {
    final FLWebView webView;
    final String url;

    PendingUrlLoad(FLWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
