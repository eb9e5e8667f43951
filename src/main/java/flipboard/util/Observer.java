/*
 * One callback carrying the sender, the event and the event's data.
 */
package flipboard.util;

/**
 * Receives the events of an Observable (or CallbackList) it was added to.
 */
public interface Observer<S, E, D> {
    void onEvent(S sender, E event, D data);
}
