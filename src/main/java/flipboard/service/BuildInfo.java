/*
 * Immutable holder for one string, which only this package can create.
 */
package flipboard.service;

/**
 * The app's build: its version code.
 */
public final class BuildInfo {
    public final String build;

    BuildInfo(String build) {
        this.build = build;
    }
}
