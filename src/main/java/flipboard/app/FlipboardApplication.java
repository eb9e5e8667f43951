/*
 * Application subclass that, at process start, loads the page templates from assets, creates the
 * shared managers and starts the service manager. It then answers device and configuration
 * questions for the rest of the app. It stores itself in a static instance so code without a
 * context can reach it. Templates are read once into a fixed-size list that getTemplate searches
 * by name. The other methods read screen size, clock, locale and boolean resources.
 */
package flipboard.app;

import android.app.Application;
import android.os.Build;

import flipboard.io.NetworkManager;
import flipboard.json.JsonParser;
import flipboard.model.GroupTemplate;
import flipboard.model.UsagePlatform;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The application: creates the app's managers when the process starts.
 */
public class FlipboardApplication extends Application {
    /**
     * Set first in onCreate, so code that runs after application start can use it.
     */
    public static FlipboardApplication instance;
    /**
     * The page templates, from assets/templates.json; the first is "Backup", a page of one item.
     */
    public List<GroupTemplate> templates;

    /**
     * A time this build is known to postdate (2014-01-01 UTC). A device clock before it is not set.
     */
    private static final long BUILD_TIME = 1388534400000L;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = getAssets().open("templates.json")) {
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            templates = Arrays.asList(new JsonParser(in).parse(GroupTemplate[].class));
        } catch (IOException e) {
            // A missing or unreadable templates file stops startup instead of leaving templates
            // null.
            throw new IllegalStateException(e);
        }
        // The network manager reads the service manager's preferences, so that one comes first.
        new FlipboardManager(this);
        new NetworkManager(this);
        // Started only after both managers exist.
        FlipboardManager.instance.start();
    }

    /**
     * True on screens whose smallest width is at least 600dp.
     */
    public boolean isTablet() {
        // A 7-inch tablet at about 600dp qualifies; phones, typically near 360dp, don't.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The template of that name, or null.
     */
    public GroupTemplate getTemplate(String name) {
        for (GroupTemplate template : templates) {
            // Linear search; when two templates share a name, the first one wins.
            if (template.name.equals(name)) {
                return template;
            }
        }
        return null;
    }

    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isClockSet() {
        // Strictly after: a clock at zero, or set exactly to that moment, counts as not set.
        return System.currentTimeMillis() > BUILD_TIME;
    }

    public boolean isUS() {
        // Uses the default locale's country, so a device set to en_US counts wherever it is.
        return "US".equals(Locale.getDefault().getCountry());
    }

    /**
     * Whether the home screen starts with an intro page before the first section page. The home
     * built here has none.
     */
    public boolean hasIntroPage() {
        return false;
    }

    /**
     * Whether items may be flipped into magazines.
     */
    public boolean isFlipEnabled() {
        return getResources().getBoolean(R.bool.flip_enabled);
    }

    /**
     * Whether the content server can be searched from the section screen.
     */
    public boolean isSearchAvailable() {
        return getResources().getBoolean(R.bool.search_available);
    }

    public boolean isFirstRunWarningDisabled() {
        return getResources().getBoolean(R.bool.first_run_warning_disabled);
    }

    /**
     * The platform's name as the app reports it to servers: "android".
     */
    public static String getPlatformName() {
        // Taken from the enum constant's name, so renaming the constant changes what servers
        // receive.
        return UsagePlatform.android.name();
    }

    /**
     * The platform's version, e.g. "15".
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
