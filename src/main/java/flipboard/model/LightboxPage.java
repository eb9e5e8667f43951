/*
 * Binds one hint page from JSON. Its strings are resource names to look up, not text to show, and
 * a null buttonText or share drops the button or the sharing step.
 */
package flipboard.model;

/**
 * A page of a hint lightbox. Its texts and image are named by resource name (strings and
 * drawables of the app, any case).
 */
public final class LightboxPage extends BaseModel {
    public String title;
    public String description;
    public String image;
    /**
     * The label of the page's action button; without it the button stays hidden.
     */
    public String buttonText;
    /**
     * Set on a page that stands for sharing: reaching it leaves the series for the share screen,
     * which it names what to share (e.g. "magazine").
     */
    public String share;
}
