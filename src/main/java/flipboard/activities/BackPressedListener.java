package flipboard.activities;

/**
 * Offered the back press before the screen's own handling.
 */
public interface BackPressedListener {
    /**
     * Returns true when the back press was handled here, so nothing else handles it.
     */
    boolean onBackPressed();
}
