/*
 * Receives a task's result through a single method.
 */
package flipboard.util;

/**
 * Receives the result of a task.
 */
public interface Callback<T> {
    void onResult(T result);
}
