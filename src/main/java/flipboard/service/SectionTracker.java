/*
 * Screens write the field and others read it. It is null until a screen sets it.
 */
package flipboard.service;

/**
 * Which section's screen is in front: the section id the screen set when it was made.
 */
public final class SectionTracker {
    public String currentSectionId;
}
