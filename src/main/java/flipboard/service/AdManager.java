/*
 * Schedules one ad at a time into a section's pages and keeps the state that decides when and
 * where it goes. Data moves in a cycle: requestAd fetches an Ad in the background into pendingAd
 * and tells the observers, getAdPage moves it to placedAd with a page index and the best-fitting
 * asset, and onPageShown for that ad reports the impression, restarts the page count and asks
 * again. All fields are guarded by the instance lock. Network calls run outside that lock, and a
 * reply is stored inside a synchronized block before the observers hear of it. stop ends the cycle
 * for good, because nothing clears stopped.
 */
package flipboard.service;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonParser;
import flipboard.model.Ad;
import flipboard.model.AdAsset;
import flipboard.util.Log;
import flipboard.util.Observable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Places the ad server's full-page ads among one section's pages. reset() starts counting at a
 * page and asks the server for the next ad after it; the ad is announced to the observers
 * (AD_RECEIVED, with the Ad) and handed out once by getAdPage, when the pages up to its index are
 * there. When its page is shown (onPageShown) the impression is reported and the next ad is asked
 * for. The ad server is reached through the content server's base URL, the tracking calls in the
 * background; its URLs in a reply are relative to that base URL.
 */
public final class AdManager extends Observable<AdManager, AdEvent, Object> {
    static final Log log = Logging.advertising;

    private final String sectionId;
    /**
     * The reader's page in the client's numbering, which includes pageShift; requestAd subtracts
     * the shift before sending it.
     */
    private int currentPage;
    /**
     * Counts page changes since the last impression; callers may read and overwrite it through the
     * getter and setter.
     */
    private int pagesSinceLastAd;
    /**
     * Received and not yet handed out by getAdPage.
     */
    private Ad pendingAd;
    /**
     * Handed out by getAdPage and not yet shown.
     */
    private Ad placedAd;
    /**
     * Set while a background request is out, so requestAd never starts a second one at the same
     * time.
     */
    private boolean requesting;
    /**
     * Nothing clears this once it is set, and reset does not restart a stopped manager.
     */
    private boolean stopped;
    /**
     * How many pages after the server's index the last ad handed out went (the reader had passed
     * that page); later ads move as far, so they keep the server's distance to it.
     */
    private int pageShift;

    private AdManager(String sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * A new manager for the section's pages.
     */
    public static AdManager forSection(String sectionId) {
        // Each call makes a new manager with its own state; nothing is shared between sections.
        return new AdManager(sectionId);
    }

    /**
     * The size of an ad page: the screen's, which the section's pages fill.
     */
    public static Point getAdSize() {
        // The display's full pixel size as the resources report it, in the current orientation.
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Ads show their tap areas in developer builds.
     */
    public static boolean isDebugEnabled() {
        return FlipboardManager.instance.developerMode;
    }

    /**
     * Calls the server's tracking URL in the background, with the tracking ids if there are any. A
     * null URL (nothing to track) is ignored; a failed call is only logged.
     */
    public static void trackEvent(String url, final AdEventType type, List<String> trackingIds) {
        if (url == null) {
            return;
        }
        // Example: url "t?x=1" with ids [a, b] becomes "t?x=1&tracking_ids=a%2Cb", and a url
        // without '?' gets '?' instead of '&'. The joined ids are encoded as one value, which is
        // why the comma is sent as %2C.
        final String call = trackingIds == null || trackingIds.isEmpty() ? url
                : url + (url.indexOf('?') < 0 ? '?' : '&') + "tracking_ids=" + encode(TextUtils.join(",", trackingIds));
        FlipboardManager.instance.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply body is not used; only success or failure is logged.
                    FlipboardManager.instance.getFlap().request(call, null);
                    log.info("%s tracked: %s", type, call);
                } catch (IOException e) {
                    log.warning("%s not tracked: %s", type, e);
                }
            }
        });
    }

    public static void trackClick(String clickUrl, List<String> trackingIds) {
        trackEvent(clickUrl, AdEventType.CLICK, trackingIds);
    }

    /**
     * Starts over at page startPage, forgetting any ad not yet shown, and asks for the next ad.
     */
    public synchronized void reset(int startPage, int pagesSinceLastAd) {
        this.currentPage = startPage;
        this.pagesSinceLastAd = pagesSinceLastAd;
        pendingAd = null;
        placedAd = null;
        // The numbering starts unshifted again, so the next request sends startPage itself.
        pageShift = 0;
        // No new request starts while an earlier one is still out or after stop.
        requestAd();
    }

    /**
     * True while an ad waits to be placed.
     */
    public synchronized boolean shouldInsertAd() {
        return pendingAd != null && !stopped;
    }

    /**
     * The waiting ad with the asset for the ad page size, once the section has pages up to its
     * index (pageCount pages now, the reader on currentIndex); null before that. The index is the
     * server's, moved as far as the ad before it was (pageShift); an ad the reader has already
     * passed goes on the page after the current one. An ad is handed out once.
     */
    public synchronized AdPage getAdPage(int currentIndex, int pageCount) {
        Ad ad = pendingAd;
        if (ad == null || stopped) {
            return null;
        }
        // Example: server index 5, pageShift 0, reader on page 7. The index becomes max(5, 8) = 8,
        // the page after the reader.
        int index = Math.max(ad.pageIndex + pageShift, currentIndex + 1);
        // Too few pages so far: the ad stays pending, and a later call with more pages can place
        // it.
        if (index > pageCount) {
            return null;
        }
        // Continuing the example, 8 − 5 gives a shift of 3, so a next ad with server index 12 is
        // placed at 15 unless the reader has passed that page.
        pageShift = index - ad.pageIndex;
        // From here on the Ad carries the client's index rather than the server's.
        ad.pageIndex = index;
        pendingAd = null;
        // onPageShown only matches placedAd, so an ad can be reported only after it has been
        // handed out here.
        placedAd = ad;
        AdPage page = new AdPage(ad);
        Point size = getAdSize();
        // bestAssetFor may find no fitting asset, and AdPage allows a null one.
        page.imageAsset = ad.bestAssetFor(size.x, size.y);
        return page;
    }

    /**
     * The page at index was shown, with its ad if it is an ad page. The first showing of a placed
     * ad reports its impression, starts the page count over and asks for the next ad.
     */
    public synchronized void onPageShown(int index, Ad ad) {
        currentPage = index;
        // The comparison is by identity: only the Ad object handed out counts. Clearing placedAd
        // turns any later showing of the same ad into a no-op.
        if (ad != null && ad == placedAd) {
            placedAd = null;
            pagesSinceLastAd = 0;
            // A null impression URL is skipped inside trackEvent.
            trackEvent(ad.impressionValue, AdEventType.IMPRESSION, null);
            // The next ad is asked for after index, which is now the current page.
            requestAd();
        }
    }

    /**
     * The reader is on page index now; each new page counts as a page since the last ad.
     */
    public synchronized void setCurrentPage(int index) {
        // Reporting the same page again does not count, and a jump over several pages counts only
        // once.
        if (index != currentPage) {
            currentPage = index;
            pagesSinceLastAd++;
        }
    }

    /**
     * The reader came to page index from elsewhere (a detail screen); with requestAd, an ad after
     * it is asked for unless one is on its way.
     */
    public synchronized void showPage(int index, boolean requestAd) {
        setCurrentPage(index);
        // While a placed ad is still unshown, no request is made; requestAd also skips when an ad
        // is pending or being requested.
        if (requestAd && placedAd == null) {
            requestAd();
        }
    }

    public synchronized int getPagesSinceLastAd() {
        return pagesSinceLastAd;
    }

    public synchronized void setPagesSinceLastAd(int pagesSinceLastAd) {
        this.pagesSinceLastAd = pagesSinceLastAd;
    }

    /**
     * No more ads: a reply still on its way is dropped.
     */
    public synchronized void stop() {
        stopped = true;
        pendingAd = null;
        placedAd = null;
    }

    /** The ad server's reply to "ad": the next ad, or none. */
    static final class AdReply {
        boolean success;
        Ad ad;
    }

    /**
     * Asks the server in the background for the section's next ad after the current page, unless
     * an ad waits already or is being asked for.
     */
    private void requestAd() {
        if (stopped || requesting || pendingAd != null) {
            return;
        }
        // Every caller holds the manager's lock here, and the flag is cleared in the reply's
        // synchronized block.
        requesting = true;
        // The server counts its pages without the shift.
        final String call = "ad?section_id=" + encode(sectionId) + "&page=" + (currentPage - pageShift);
        FlipboardManager.instance.runInBackground(new Runnable() {
            @Override
            public void run() {
                Ad ad = null;
                try {
                    AdReply reply = new JsonParser(FlipboardManager.instance.getFlap().request(call, null)).parse(AdReply.class);
                    ad = reply.ad;
                } catch (IOException e) {
                    // A failed request leaves ad null, yet requesting is still cleared below, so a
                    // later call can try again.
                    log.warning("no ad for %s: %s", sectionId, e);
                }
                if (ad != null && ad.assets != null) {
                    // The image URLs are relative to the server, like the tracking URLs.
                    for (AdAsset asset : ad.assets) {
                        asset.image = FlipboardManager.instance.resolveUrl(asset.image);
                    }
                }
                boolean received;
                // The fields change under the same lock the public methods take.
                synchronized (AdManager.this) {
                    requesting = false;
                    // If stop was called while the request was out, the ad is dropped here.
                    received = ad != null && !stopped;
                    if (received) {
                        pendingAd = ad;
                    }
                }
                // Observers are told after the lock is released, so observer code never runs while
                // this manager's lock is held.
                if (received) {
                    // Observers hear AD_RECEIVED on the thread that ran the request.
                    notifyObservers(AdEvent.AD_RECEIVED, ad);
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the exception below cannot
            // occur in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
