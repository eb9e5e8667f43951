/*
 * A no-argument callback, so listeners must read the magazine list themselves.
 */
package flipboard.service;

/**
 * Told when the order or content of the user's magazine list changed.
 */
public interface MagazineListener {
    void onMagazinesChanged();
}
