/*
 * A data holder filled from the server's JSON: public fields with no logic except getImageUrl.
 * Several fields only matter for some feedType values, such as author and coverImage for a
 * profile. Callers must expect null for any object or list field the server left out.
 */
package flipboard.service;

import flipboard.model.Author;
import flipboard.model.BaseModel;
import flipboard.model.ImageInfo;
import flipboard.model.LayoutInfo;
import flipboard.model.PurchaseInfo;

import java.util.List;

/**
 * What the server tells about a section besides its items: the section's own info in its feed,
 * and the linked section's in a section item.
 */
public final class SectionInfo extends BaseModel {
    public String remoteId;
    public String title;
    public String service;
    public ImageInfo image;
    /**
     * The section's web page, or null.
     */
    public String sourceUrl;
    /**
     * What the section is: "topic", "profile" (a person's), "magazine", "coverstories", ...
     */
    public String feedType;
    public boolean isPrivate;
    /**
     * A profile's person, or a magazine's owner.
     */
    public Author author;
    public List<Author> contributors;
    public List<Author> followers;
    /**
     * The URL of a profile's cover image; the client fills it in from the items when missing.
     */
    public String coverImage;
    public boolean compactLayout;
    public LayoutInfo layoutInfo;
    public PurchaseInfo purchaseInfo;
    public String partnerId;
    public String strategy;
    public String prominenceOverride;
    /**
     * The service items are posted to from the section, or null.
     */
    public String composeService;
    public String emptyMessage;
    public boolean showRefreshAction;
    public boolean refetchOnTop;
    public boolean tracksSeenItems;
    public boolean dense;
    public boolean hasSubsections;
    public boolean canInviteContributors;

    /**
     * Gives null both when image is missing and when the image has no url, so callers cannot tell
     * these two cases apart.
     */
    public String getImageUrl() {
        return image != null ? image.url : null;
    }
}
