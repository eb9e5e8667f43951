/*
 * Configures a WebView for in-app browsing and guards its loads. Setup enables JavaScript and DOM
 * storage, may append the app version to the user agent, copies the user's account cookies into
 * the shared CookieManager, and applies the saved font size. loadUrl and loadDataWithBaseURL
 * refuse to start while offline (loadUrl lets javascript: URLs through). While FlipboardManager is
 * not ready they hand the request to runWhenReady; otherwise they rewrite the URL and load it,
 * with loadUrl also adding app, language and optional Referer headers. Touch handling reports drag
 * distance and scroll change since finger-down to an optional ScrollListener.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.io.UrlRewriter;
import flipboard.model.UsageSectionItem;
import flipboard.service.Config;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.StringUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An extension of the Android {@link WebView} that sets the App version in the user agent and handles sharing cookies.
 */
public class FLWebView extends WebView {
    public static final Log log = Log.getLog("FLWebView");

    private final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Optional; when null, drags are still tracked but nothing is reported.
     */
    private ScrollListener scrollListener;
    private TouchOverlay overlay;
    /**
     * Raw screen Y and scroll offset captured at ACTION_DOWN; each ACTION_MOVE reports its
     * differences from these two anchors.
     */
    private float touchStartY;
    private float touchStartScrollY;
    /**
     * When true, offline and load failures show a dialog. The one-argument constructor passes
     * true; the XML constructor leaves it false.
     */
    private boolean showErrors;

    /**
     * Forces the app-version suffix on the user agent even when the config's userAgentVersion flag
     * is off; false for the XML constructor.
     */
    private boolean appendAppVersion;

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public FLWebView(Context context) {
        this(context, true, false);
    }

    public FLWebView(Context context, boolean showErrors, boolean appendAppVersion) {
        super(context);
        // Both flags must be assigned before setupWebView runs, because setup reads them for the
        // user agent and for error dialogs.
        this.showErrors = showErrors;
        this.appendAppVersion = appendAppVersion;
        setupWebView();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupWebView() {
        setWebChromeClient(new ChromeClient());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The suffix is a space, "Flipboard/" and the app version, appended to whatever agent the
        // settings already hold.
        if (appendAppVersion || flipboardManager.getConfig().userAgentVersion) {
            webSettings.setUserAgentString(StringUtil.format("%s Flipboard/%s",
                    webSettings.getUserAgentString(),
                    flipboardManager.getAppVersion()));
        }
        if (!webSettings.getUserAgentString().contains("Android")) {
            // Make sure the user agent mentions Android
            webSettings.setUserAgentString(webSettings.getUserAgentString() + ", Android");
        }

        try {
            // createInstance must come before the CookieSyncManager.getInstance() call below,
            // which otherwise throws IllegalStateException.
            CookieSyncManager.createInstance(getContext());

            CookieManager cookieManager = CookieManager.getInstance();
            // Expired cookies are dropped before the account cookies are written.
            cookieManager.removeExpiredCookie();

            // Set the cookies of each of the user's services
            for (Account section : flipboardManager.getUser().accounts.values()) {
                List<UsageSectionItem> cookies = section.getCookies();
                if (cookies != null) {
                    for (UsageSectionItem usageItem : cookies) {
                        // Items without a domain are skipped, since the domain is both the
                        // cookie's scope and the key passed to setCookie.
                        if (usageItem.domain != null) {
                            String cookie = StringUtil.format("%s=%s; domain=%s", usageItem.name, usageItem.value, usageItem.domain);
                            cookieManager.setCookie(usageItem.domain, cookie);
                        }
                    }
                    // Flushes once for each account that has a cookie list, even when every item
                    // in that list was skipped.
                    CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Exception e) {
            // Any exception in the cookie step ends setup early: the font size and download
            // listener are never applied, and the hosting activity, which must be a
            // FlipboardActivity for these casts, is finished.
            Log.main.error(e);
            if (showErrors) {
                Dialogs.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.load_error));
            }
            // Exit this activity
            ((FlipboardActivity) getContext()).finish();
            return;
        }

        applyFontSize(webSettings);
        setDownloadListener(new DownloadHandler(this));
    }

    /**
     * Applies the user's font size preference, scaled by the device's base text zoom, to the given settings.
     *
     * @param settings {@link WebSettings}
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void applyFontSize(WebSettings settings) {
        SharedPreferences prefs = flipboardManager.prefs;
        // BASE is the device's base zoom percentage; the preference defaults to 100, which leaves
        // the base zoom unchanged.
        final int BASE = getResources().getInteger(R.integer.text_zoom_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Multiplying before dividing keeps precision: BASE 110 with preference 125 gives
            // 13750 / 100 = 137 percent.
            settings.setTextZoom(BASE * prefs.getInt("font_size", 100) / 100);
        } else {
            // Older APIs only offer fixed sizes, so only exact products map: BASE 100 with
            // preference 125 gives 125, which maps to LARGER. Any other product, such as 137,
            // leaves the text size as it was.
            switch (BASE * prefs.getInt("font_size", 100) / 100) {
                case 200:
                    settings.setTextSize(TextSize.LARGEST);
                    break;
                case 150:
                    settings.setTextSize(TextSize.LARGER);
                    break;
                case 125:
                    settings.setTextSize(TextSize.LARGER);
                    break;
                case 100:
                    settings.setTextSize(TextSize.NORMAL);
                    break;
                case 80:
                    settings.setTextSize(TextSize.SMALLER);
                    break;
                case 75:
                    settings.setTextSize(TextSize.SMALLER);
                    break;
                case 50:
                    settings.setTextSize(TextSize.SMALLEST);
                    break;
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // The offline check comes before the scheme check, so while offline even non-web links are
        // neither loaded nor handed to other apps.
        if (!NetworkManager.instance.isOnline()
                && !url.startsWith("javascript:")) {
            // Don't start loads while offline, except for javascript: calls
            if (showErrors) {
                Dialogs.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.offline_message));
            }
            return;
        }
        // Let another app open links with schemes the web view doesn't handle itself
        Uri uri = Uri.parse(url);
        // A URL without a scheme gives a null scheme, which the list never contains, so it is
        // offered to other apps too; when no activity can handle the intent, loading continues
        // here.
        if (!internalSchemes.contains(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (AndroidUtil.hasActivityFor(getContext(), intent)) {
                getContext().startActivity(intent);
                return;
            }
        }

        // Deferral happens before markWebActivity and rewriting, so the pending request carries
        // the URL exactly as the caller passed it.
        if (!flipboardManager.isReady()) {
            // If Flipboard manager is not ready, add this load request as pending for later
            flipboardManager.runWhenReady(new PendingUrlLoad(this, url));
            return;
        }
        flipboardManager.markWebActivity();
        url = UrlRewriter.rewrite(url);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Flipboard-App", StringUtil.format("%s-%s-%s", flipboardManager.getAppVersion(), FlipboardApplication.getPlatformName(), FlipboardApplication.getPlatformVersion()));
        String country = Locale.getDefault().toString();
        headers.put("Accept-Language", country);
        try {
            if (flipboardManager.getConfig().sendReferer) {
                Config userConfig = flipboardManager.getConfig();
                // The config's format uses "%@" placeholders, turned into "%s" so the URL-encoded
                // target can be inserted; with no format the Referer header is sent as an empty
                // string.
                headers.put(
                        "Referer", StringUtil.format(userConfig.refererFormat != null ? userConfig.refererFormat.replace("%@", "%s") : "",
                                URLEncoder.encode(url)));
                super.loadUrl(url, headers);
            } else {
                super.loadUrl(url, headers);
            }
        } catch (NullPointerException npe) {
            // super.loadUrl() can throw a NullPointerException from inside the WebView; log it and tell the user
            log.error(npe);
            if (showErrors) {
                Dialogs.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.load_error));
            }
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String history) {
        // Unlike loadUrl, this has no javascript: exemption and no hand-off to other apps, and
        // only the base URL is rewritten, never the data.
        if (!NetworkManager.instance.isOnline()) {
            // Don't attempt to start loads when we're offline
            if (showErrors) {
                Dialogs.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.offline_message));
            }
        } else if (!flipboardManager.isReady()) {
            // If Flipboard manager is not ready, add this load request as pending for later
            flipboardManager.runWhenReady(new PendingDataLoad(this, baseUrl, data, mimeType, encoding, history));
        } else {
            try {
                flipboardManager.markWebActivity();
                super.loadDataWithBaseURL(UrlRewriter.rewrite(baseUrl), data, mimeType, encoding, history);
            } catch (NullPointerException npe) {
                Log.main.error(npe);
                if (showErrors) {
                    Dialogs.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.load_error));
                }
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE pauses and only VISIBLE resumes; INVISIBLE leaves the web view in its current
        // state.
        if (visibility == View.GONE) {
            onPause();
        } else if (visibility == View.VISIBLE) {
            onResume();
        }
    }

    /**
     * Implementation of {@link #stopLoading()} that records the call with the Flipboard manager before stopping.
     */
    @Override
    public void stopLoading() {
        flipboardManager.logEvent("FLWebView:stopLoading");
        // Normal stop loading
        super.stopLoading();
    }

    /**
     * Sets the scroll listener on this web view.
     *
     * @param scrollListener the {@link ScrollListener} to listen to scroll events.
     */
    public final void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        // Only events with action index 0 update the drag tracking. Example: down at raw Y 800
        // with scroll 0, then a move at raw Y 700 after the page scrolled to 100, reports
        // onScroll(this, -100, 100).
        if (actionIndex == 0) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                touchStartScrollY = getScrollY();
                break;

            case MotionEvent.ACTION_UP:
                // Clears both anchors until the next ACTION_DOWN sets them again.
                touchStartY = 0;
                touchStartScrollY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (scrollListener != null && touchStartY >= 0) {
                    scrollListener.onScroll(this, event.getRawY() - touchStartY, getScrollY() - touchStartScrollY);
                }
                break;
            }
        }
        // If the WebView throws a NullPointerException while handling the event, it is logged and
        // the event is still reported as handled.
        boolean handled = true;
        try {
            handled = super.onTouchEvent(event);
        } catch (NullPointerException e) {
            Log.main.error(e);
        }
        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (overlay != null) {
            getScrollX();
            getScrollY();
        }
    }

    public static final List<String> marketSchemes = Arrays.asList("market");
    /**
     * Schemes loadUrl keeps inside this view; the match is exact, so a scheme must equal one of
     * these lowercase strings.
     */
    public static final List<String> internalSchemes = Arrays.asList("javascript", "flipboard", "flipmag", "http", "https");
}
