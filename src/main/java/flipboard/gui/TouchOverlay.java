package flipboard.gui;

/**
 * What an FLWebView would draw over its page while it is touched. Nothing in this app gives a web
 * view one, so its overlay stays null and nothing is drawn.
 */
final class TouchOverlay {
}
