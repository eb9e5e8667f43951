/*
 * Binds a magazine from JSON: its ids, service, feed type, title, visibility and owner, and either
 * a cover image or, when useCoverResource is set, the app picture in coverResource.
 */
package flipboard.model;

public final class Magazine extends BaseModel {
    public String remoteid;
    public String sectionId;
    public String service;
    public ImageInfo image;
    public String feedType;

    public ImageInfo getImage() {
        return image;
    }

    public String getFeedType() {
        return feedType;
    }

    public String title;
    /**
     * "private" for a magazine only its owner and contributors see.
     */
    public String magazineVisibility;
    public Author author;
    /**
     * Set for a magazine that shows one of the app's own pictures (coverResource) as its cover.
     */
    public boolean useCoverResource;
    public int coverResource;
}
