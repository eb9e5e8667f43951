/*
 * Plain data for one hint: the text, plus whether the place is framed and how strongly the rest of
 * the screen is dimmed. The frame starts fully opaque.
 */
package flipboard.model;

/**
 * A hint shown with a PulseHintView: its text, and how it shows the place it is about.
 */
public final class PulseHint extends BaseModel {
    public String text;
    /**
     * Whether the place goes without a frame (only the bubble shows).
     */
    public boolean hideFrame;
    /**
     * The frame's opacity, 0 to 1.
     */
    public float frameAlpha = 1f;
    /**
     * How much the rest of the screen is darkened, 0 (not at all) to 1 (black).
     */
    public float backgroundAlpha;
}
