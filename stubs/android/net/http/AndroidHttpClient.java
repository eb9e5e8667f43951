// Stands in for android.net.http.AndroidHttpClient (the platform's HTTP client, not served): hands on to httpclient 4.5.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

/**
 * An HTTP client that sends the given User-Agent and may be used from several threads at once.
 * Its parameters (getParams) apply to every request it executes.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {
    private AndroidHttpClient(String userAgent) {
        super(new PoolingClientConnectionManager());
        // Sets only the User-Agent; the platform's client also sets timeouts and disables
        // redirects.
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
