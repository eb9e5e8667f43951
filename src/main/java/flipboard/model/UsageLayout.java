/*
 * Display settings for a target, kept as plain fields whose initializers give a fresh instance its
 * defaults. The three tag constants name the tags that match pulseUrl, alertUrl and lightboxUrl.
 * The getters pass those fields and sectionUrl through FlipboardManager.resolveUrl, while the
 * other URL fields are read raw.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

import java.util.List;

public final class UsageLayout extends BaseModel {
    public final static String pulseTag = "pulse";
    public final static String alertTag = "alert";
    public final static String lightboxTag = "lightbox";

    public List<String> excludedTags;

    public List<String> sources;

    public boolean selected;

    /**
     * enabled and animated start true, unlike the other booleans, which start false.
     */
    public boolean enabled = true;

    public List<UsageFeedLink> sectionLinks;

    public List<UsageFeedLink> pageItems;

    public int minColumns = -1;
    public int maxColumns = -1;
    public String logoUrl;

    public String title;
    public boolean showHeader;
    public String headerText;
    public List<String> headerTags;
    public float opacity;
    public String backgroundUrl;
    public String footer;

    public String iconUrl;

    public String pageUrl;

    public String sectionUrl;

    public float scale;
    public float padding = 40.0F;

    public boolean featured;

    public float ratio;

    public float radius = 8.0F;
    public float threshold = 0.7F;
    public float angle = 90.0F;

    public boolean animated = true;

    public List<String> tags;
    public String subtitle;

    // @see pulseTag
    public String pulseUrl;
    // @see alertTag
    public String alertUrl;
    // @see lightboxTag
    public String lightboxUrl;

    /**
     * Needs FlipboardManager.instance set; the result depends on resolveUrl, including for a null
     * field.
     */
    public final String getPulseUrl() {
        return FlipboardManager.instance.resolveUrl(pulseUrl);
    }

    public final String getAlertUrl() {
        return FlipboardManager.instance.resolveUrl(alertUrl);
    }

    public final String getLightboxUrl() {
        return FlipboardManager.instance.resolveUrl(lightboxUrl);
    }

    /**
     * sectionUrl is resolved like the three tag URLs, although no tag constant names it.
     */
    public final String getSectionUrl() {
        return FlipboardManager.instance.resolveUrl(sectionUrl);
    }
}
