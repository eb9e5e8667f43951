/*
 * Holds the words of the first run's category hint and one flag that selects the alternate start
 * text for its last button.
 */
package flipboard.service;

/**
 * The words the first run's category hint is made of (config.json "firstRunInfo").
 */
public final class FirstRunInfo {
    public String usedFor;
    public String mostExcited;
    /**
     * Whether the first run's last button reads the alternate start text.
     */
    public boolean alternateStartText;

    public boolean usesAlternateStartText() {
        return alternateStartText;
    }
}
