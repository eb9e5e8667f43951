/*
 * Wraps a response stream for NetworkManager. The constructor counts the connection as active and
 * looks up the request's log entry. Each read adds to the shared byte total and copies into that
 * entry's body. The first close removes the entry, uncounts the connection and lets the manager
 * check for idle. The timeout is checked before each read and measured from construction, not
 * between reads.
 */
package flipboard.io;

import flipboard.service.FlipboardManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * A response body that counts the bytes read into the manager's total, copies them into the
 * request's log entry while network logging is on, and keeps the network from going idle until it
 * is closed. Reading fails once timeoutMs have passed since the stream was opened.
 */
final class TrackingInputStream extends FilterInputStream {
    private final NetworkManager manager;
    private final HttpRequest request;
    private final LogEntry record;
    private final long startTime;
    private final long timeoutMs;
    private boolean closed;

    TrackingInputStream(NetworkManager manager, HttpRequest request, HttpResponse response, InputStream in, long timeoutMs) {
        super(in);
        this.manager = manager;
        this.request = request;
        // Looked up once, so if logging is turned on later this response's body is not copied.
        this.record = FlipboardManager.instance.networkLoggingEnabled ? manager.recordsByRequest.get(request) : null;
        this.startTime = System.currentTimeMillis();
        this.timeoutMs = timeoutMs;
        manager.activeConnections.incrementAndGet();
    }

    @Override
    public int read() throws IOException {
        checkTimeout();
        int b = super.read();
        if (b >= 0) {
            manager.totalBytes++;
            // An entry with a null body is counted but not copied.
            if (record != null && record.body != null) {
                record.body.write(b);
            }
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        checkTimeout();
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            manager.totalBytes += n;
            if (record != null && record.body != null) {
                record.body.write(buffer, offset, n);
            }
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // Guards against a double close, which would decrement activeConnections twice; it
            // sits in finally so the count drops even if the inner close throws.
            if (!closed) {
                closed = true;
                if (record != null) {
                    manager.recordsByRequest.remove(request);
                }
                manager.activeConnections.decrementAndGet();
                manager.notifyIdle();
            }
        }
    }

    private void checkTimeout() throws IOException {
        // With timeoutMs of 30000, a read 31 s after opening fails even while data keeps arriving.
        if (System.currentTimeMillis() - startTime > timeoutMs) {
            throw new IOException("response not read within " + timeoutMs + " ms: " + request.getRequestLine().getUri());
        }
    }
}
