/*
 * Describes a content service bound from JSON and serves as its list row (TYPE_SERVICE, with
 * title, subtitle and icon). Every footer getter goes through footer, which prefers a name plus
 * "Subscribed" entry for subscribed readers and falls back to the plain name. copy gives a
 * separate object for per-list changes such as connected and subtitle. The metering fields hold a
 * source's free-article limit and the reader's count against it.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * A service (content source) as the server describes it.
 */
public final class FeedInfo extends BaseModel implements ListItem, Cloneable {
    public String id;
    public String iconUrl;
    public boolean paywalled;
    public boolean subscriptionEnabled;
    public boolean requiresAccount;
    /**
     * The service's feeds show its logo (see Section2.getLogoResource) in place of their title.
     */
    public boolean useLogoTitle;
    /**
     * Article footer HTML of a paywalled service by name ("subscribeTablet", "signInPhone", ...);
     * a name + "Subscribed" entry, when present, is used for subscribed readers.
     */
    public Map<String, String> footers;

    public String subscribeFooterTablet(boolean subscribed) {
        return footer("subscribeTablet", subscribed);
    }

    public String subscribeFooterPhone(boolean subscribed) {
        return footer("subscribePhone", subscribed);
    }

    public String upgradeFooterTablet(boolean subscribed) {
        return footer("upgradeTablet", subscribed);
    }

    public String upgradeFooterPhone(boolean subscribed) {
        return footer("upgradePhone", subscribed);
    }

    public String signInFooterTablet(boolean subscribed) {
        return footer("signInTablet", subscribed);
    }

    public String signInFooterPhone(boolean subscribed) {
        return footer("signInPhone", subscribed);
    }

    /**
     * Without a footers map, no footer of any kind is returned.
     */
    private String footer(String name, boolean subscribed) {
        if (footers == null) {
            return null;
        }
        // Example: subscribed, with only "signInPhone" present, the "signInPhoneSubscribed" lookup
        // gives null, so the plain signInPhone HTML is returned; for a reader who isn't subscribed
        // the Subscribed entry is never looked up.
        String html = subscribed ? footers.get(name + "Subscribed") : null;
        return html != null ? html : footers.get(name);
    }

    /**
     * How the service calls liking and following: "favorite", "star" or "plusOne", and
     * "subscribe"; null for plain like and follow.
     */
    public String likeActionType;
    public String followActionType;

    public String title;
    /**
     * False for a service the server no longer offers: it is listed among the user's services only
     * while an account with it is connected.
     */
    public boolean enabled = true;
    /**
     * The countries (ISO codes) the service is offered in; null or empty for everywhere (see
     * FlipboardManager.filterServices).
     */
    public List<String> countries;
    /**
     * Set on the copy listed for a connected account, with the account's user name as subtitle.
     */
    public boolean connected;
    public String subtitle;
    /**
     * The colour of the service's tiles, as hex digits without "#" (e.g. "ff8800"), or null.
     */
    public String color;

    public String getTitle() {
        return title;
    }

    /**
     * A copy with the same values, to change for a list without changing this one.
     */
    public FeedInfo copy() {
        // Object.clone copies field by field, so the copy shares the footers map, countries list
        // and images with this one: set fields on the copy, and leave the contents of those alone.
        try {
            return (FeedInfo) clone();
        } catch (CloneNotSupportedException e) {
            // FeedInfo implements Cloneable, so clone never throws here.
            throw new AssertionError(e);
        }
    }

    @Override
    public int getType() {
        return TYPE_SERVICE;
    }

    /**
     * A service always stands for itself.
     */
    @Override
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * A service's row shows its title, the subtitle of a connected account, and its icon.
     */
    @Override
    public String getDescription() {
        // Null when no subtitle is set, which leaves the row with its title alone.
        return subtitle;
    }

    @Override
    public String getImageUrl() {
        return iconUrl;
    }

    /**
     * A metered source's pages (see ContentUtil): the background of its interstitial and the logo
     * of its roadblock.
     */
    public ImageInfo backgroundImage;
    public ImageInfo logoImage;
    /**
     * How many of the source's articles a reader gets free; 0 for a source that isn't metered.
     */
    public int articleLimit;
    /**
     * How many of them the reader has read, as the metering counts them (ContentUtil.countRead).
     */
    public int articleCount;
}
