/*
 * A section's layout flags bound from JSON; enumerated is false unless set.
 */
package flipboard.model;

/**
 * How a section's items are laid out: enumerated sections number their posts.
 */
public final class LayoutInfo extends BaseModel {
    public boolean enumerated;
}
