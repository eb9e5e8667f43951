/*
 * Snapshot of the app, session, device, locale and user taken when it is built, which UsageEvent
 * attaches to each event made through its two-argument constructor. The filling constructor reads
 * the FlipboardManager and UsageManager singletons, so both must exist before any such event is
 * made. The empty constructor leaves every field at its default.
 */
package flipboard.model;

import android.os.Build;

import flipboard.region.RegionUtil;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageManager;
import flipboard.util.Log;

import java.util.Locale;

public final class UsageDeviceInfo {
    public String appVersion;
    public String sessionId;
    // build #
    public int sessionCount;
    public long timestamp;
    public int sourceType;
    public String deviceId;
    public String userId;
    public String countryCode;
    public String language; // user's language
    public String carrier;
    public String locale;
    public String os;
    public String osVersion;
    public String manufacturer;
    public String model;
    public String region;

    public UsageDeviceInfo() {}

    public UsageDeviceInfo(FlipboardManager manager) {
        this.appVersion = manager.getAppVersion();
        this.sessionId = UsageManager.instance.getSessionId();
        String build = manager.getBuildInfo().build;
        // A build string that isn't a plain integer, such as "dev" or null, logs the error and
        // leaves 0, while "512" gives 512.
        int buildNumber = 0;
        try {
            buildNumber = Integer.parseInt(build);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.main.error(e);
        } finally {
            this.sessionCount = buildNumber;
        }
        this.timestamp = System.currentTimeMillis();
        this.sourceType = UsageManager.instance.sourceType;
        this.deviceId = FlipboardManager.instance.getDeviceId();
        this.os = "android";
        // Joins the release and SDK strings, e.g. "4.4" and "19" give "4.4/19".
        this.osVersion = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK;
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.carrier = manager.carrier;
        Locale locale = Locale.getDefault();
        this.locale = locale.toString();
        this.language = locale.getLanguage();
        this.userId = manager.getUserId();
        this.countryCode = RegionUtil.getCountryCode();
        // Stays null unless FlipboardManager.isChina is set.
        if (FlipboardManager.isChina) {
            this.region = "china";
        }
    }
}
