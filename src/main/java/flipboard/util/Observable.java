/*
 * Holds observers in a copy-on-write list and calls each one, in the order added, with the fixed
 * sender, the event and its data.
 */
package flipboard.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends events to its observers, with itself as the sender. Observers may be added and removed
 * from any thread, also while they are being notified: each notification runs over the list as it
 * was when it started.
 */
public class Observable<S, E, D> {
    private final List<Observer<S, E, D>> observers = new CopyOnWriteArrayList<>();
    private final S sender;

    /**
     * The cast is unchecked: S has to be this object's own type, or observers get a sender of the
     * wrong type.
     */
    @SuppressWarnings("unchecked")
    public Observable() {
        this.sender = (S) this;
    }

    Observable(S sender) {
        this.sender = sender;
    }

    public void addObserver(Observer<S, E, D> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<S, E, D> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(E event, D data) {
        // An observer added twice is called twice, and an exception from one observer stops the
        // rest.
        for (Observer<S, E, D> observer : observers) {
            observer.onEvent(sender, event, data);
        }
    }
}
