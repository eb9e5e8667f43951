package flipboard.model;

/**
 * An author or topic attached to an item; type "topic" marks a topic.
 */
public final class Author extends BaseModel {
    public String remoteId;
    public String type;
    public String name;

    public String userId;
    public String firstName;
    public String lastName;
    public ImageInfo avatarImage;
}
