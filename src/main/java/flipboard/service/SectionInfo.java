package flipboard.service;

import flipboard.model.Author;
import flipboard.model.BaseModel;

/**
 * What the server tells about a section besides its items, e.g. a profile's author and cover.
 */
public final class SectionInfo extends BaseModel {
    /**
     * URL of the picture shown at the top of the section, or null.
     */
    public String coverImage;
    /**
     * The person whose profile or magazine the section is, or null.
     */
    public Author author;
    /**
     * What an empty section says instead of the app's own message, or null.
     */
    public String emptyMessage;
}
