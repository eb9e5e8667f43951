package flipboard.io;

/**
 * Rewrites the addresses the app's web views load: "flipmag:" pages (the app's magazine-format
 * pages, which the web view loads itself) are plain web pages, reached over http. Other addresses,
 * and null, are returned as they are.
 */
public final class UrlRewriter {
    private UrlRewriter() {
    }

    public static String rewrite(String url) {
        if (url != null && url.regionMatches(true, 0, "flipmag:", 0, 8)) {
            // 8 is the length of "flipmag:".
            return "http:" + url.substring(8);
        }
        return url;
    }
}
