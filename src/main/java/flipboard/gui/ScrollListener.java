package flipboard.gui;

/**
 * Hears how far a finger drags an FLWebView (see FLWebView.setScrollListener).
 */
public interface ScrollListener {
    /**
     * rawDy is how far the finger moved since it went down (negative upwards), scrollDy how far the
     * page scrolled since then.
     */
    void onScroll(FLWebView view, float rawDy, float scrollDy);
}
