package flipboard.service;

/**
 * What a section's observers hear while it is built: IN_PROGRESS with Boolean.TRUE when the build
 * starts and Boolean.FALSE when it ends, EXCEPTION with the exception when it fails.
 */
public enum BuildState {
    IN_PROGRESS,
    EXCEPTION,
    /**
     * The section's items were updated; the data is the section.
     */
    END_UPDATE
}
