/*
 * Base of the guide tree; getType numbers each node kind for callers.
 */
package flipboard.model;

/**
 * A node of the content guide tree: a group (UsageSectionPage, type 3) or an item (UsageTarget,
 * type 4).
 */
public abstract class ContentNode extends BaseModel {
    public abstract int getType();
}
