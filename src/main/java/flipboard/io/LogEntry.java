/*
 * A mutable record, filled in as a request runs. reset() returns every field to its default so a
 * reused entry carries nothing from its last request.
 */
package flipboard.io;

import java.io.ByteArrayOutputStream;

/**
 * One request in the network log. NetworkManager reuses entries through reset().
 */
public final class LogEntry {
    public String url;
    public String method;
    public String jobId;
    public long startTime;
    public long duration;
    public int statusCode;
    public long bytesSent;
    /**
     * The response body as read, for kept entries only; null otherwise.
     */
    public ByteArrayOutputStream body;

    public void reset() {
        url = null;
        method = null;
        jobId = null;
        startTime = 0;
        duration = 0;
        statusCode = 0;
        bytesSent = 0;
        body = null;
    }

    /**
     * Image downloads are only counted; every other request is kept with its body.
     */
    public boolean shouldKeep() {
        // Matches case-insensitively on the part before any ? or #: "a/b.JPG?w=1" is dropped and
        // "a/b.jpg.html" is kept; a null url is kept.
        return url == null || !url.matches("(?i)[^?#]*\\.(jpe?g|png|gif|webp)([?#].*)?");
    }
}
