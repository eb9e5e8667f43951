/*
 * Two outcomes: an untyped result that the receiver must cast, or a failure message.
 */
package flipboard.service;

/**
 * Receives a paged fetch's result (see FlipboardManager.fetchSectionItems), or its error message.
 */
public interface FetchCallback {
    void onSuccess(Object result);

    void onFailure(String message);
}
