/*
 * Captures the five arguments of a loadDataWithBaseURL call on an FLWebView, so that run can make
 * the same call with the same values later.
 */
package flipboard.gui;

/**
 * A data load asked for before the app was ready; it is loaded once it is
 * (FLWebView.loadDataWithBaseURL).
 */
final class PendingDataLoad implements Runnable {
    final FLWebView webView;
    final String baseUrl;
    final String data;
    final String mimeType;
    final String encoding;
    final String history;

    PendingDataLoad(FLWebView webView, String baseUrl, String data, String mimeType, String encoding, String history) {
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.history = history;
    }

    @Override
    public void run() {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
    }
}
