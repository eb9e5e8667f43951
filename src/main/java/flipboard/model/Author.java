package flipboard.model;

/**
 * An author or topic attached to an item; type "topic" marks a topic.
 */
public final class Author extends BaseModel {
    public String remoteId;
    public String type;
    public String name;

    /**
     * Whether the user can follow this author's section.
     */
    public boolean followable;
}
