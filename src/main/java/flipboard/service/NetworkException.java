/*
 * A checked exception that keeps the underlying network failure as its cause.
 */
package flipboard.service;

/**
 * A section's build failed because the server could not be reached.
 */
public final class NetworkException extends Exception {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
