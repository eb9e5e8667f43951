/*
 * Web view client for a lightbox hint page. It intercepts every link: if FlipboardUrlHandler
 * handles the link (tagged with source "lightbox" and the activity's title), the hint activity
 * closes; otherwise the page loads through FLWebView.loadUrl.
 */
package flipboard.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.gui.FLWebView;
import flipboard.service.FlipboardUrlHandler;

/**
 * The web view client of a lightbox hint page (LightBoxHintActivity): a link of the app's own
 * ("flipboard:") is opened by the app and closes the hint; any other link is loaded by the web
 * view as the app loads pages (FLWebView.loadUrl: offline message, other apps for other schemes).
 */
final class LightBoxWebViewClient extends WebViewClient {
    final Context context;
    final FlipboardActivity activity;

    LightBoxWebViewClient(Context context, FlipboardActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        Bundle usage = new Bundle();
        usage.putString("source", "lightbox");
        // A link that the handler takes over finishes the hint activity; no page load follows.
        if (FlipboardUrlHandler.handleUrl(context, uri, usage, activity.getTitle().toString())) {
            activity.finish();
            return true;
        }
        ((FLWebView) view).loadUrl(url);
        return true;
    }
}
