/*
 * Three strings for a listed section: its remote id, title and service.
 */
package flipboard.model;

/**
 * A section as the user state lists it (UsageFeedState.blocks).
 */
public final class StateSection extends BaseModel {
    public String remoteid;
    public String title;
    public String service;
}
