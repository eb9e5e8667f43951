/*
 * Adds nothing to Observable but a public constructor that fixes the sender.
 */
package flipboard.util;

/**
 * Observers of an object that is not itself an Observable: they are notified with that object as
 * the sender.
 */
public final class CallbackList<S, E, D> extends Observable<S, E, D> {
    public CallbackList(S sender) {
        super(sender);
    }
}
