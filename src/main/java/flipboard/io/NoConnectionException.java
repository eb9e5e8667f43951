/*
 * Being an IOException, it is caught by callers that handle I/O failures; its message is fixed.
 */
package flipboard.io;

import java.io.IOException;

/**
 * A request was refused or failed because there is no usable network.
 */
public final class NoConnectionException extends IOException {
    public NoConnectionException() {
        super("no network connection");
    }
}
