/*
 * DownloadListener that turns a web view download into a VIEW intent for the URL. It tries first
 * with the reported MIME type and then without it. It starts the intent only if some app can
 * handle it, and otherwise logs a warning.
 */
package flipboard.gui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import flipboard.util.AndroidUtil;

/**
 * Hands a download a page of the web view starts (a file it can't show) to an app that opens
 * that kind of file, if there is one.
 */
final class DownloadHandler implements DownloadListener {
    final FLWebView webView;

    DownloadHandler(FLWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        // With no app for the exact type, for example an unusual "application/x-foo" file, the
        // type is dropped so apps that match the URL alone can take it.
        if (!AndroidUtil.hasActivityFor(webView.getContext(), intent)) {
            intent.setDataAndType(Uri.parse(url), null);
        }
        if (AndroidUtil.hasActivityFor(webView.getContext(), intent)) {
            webView.getContext().startActivity(intent);
        } else {
            FLWebView.log.warning("no app opens the download %s (%s)", url, mimetype);
        }
    }
}
