package flipboard.service;

/**
 * What the observers of FlipboardManager hear about sections, with the section as the data.
 */
public enum SectionEvent {
    /**
     * The user started or stopped following the section.
     */
    FOLLOWING_CHANGED
}
