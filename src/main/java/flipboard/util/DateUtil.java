package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class DateUtil {
    private DateUtil() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A byte count for reading, e.g. 512 B, 30.0 KB, 1.5 MB.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return StringUtil.format("%.1f KB", bytes / 1024f);
        }
        return StringUtil.format("%.1f MB", bytes / (1024f * 1024f));
    }

    /**
     * How long ago the time (ms since 1970) was, e.g. "5 min. ago", or its date when it is older
     * than a week.
     */
    public static CharSequence formatTime(Context context, long timeMs) {
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * The time from now to the given time, for reading, e.g. "5 minutes ago" or "Yesterday".
     */
    public static CharSequence getRelativeTime(Context context, long timeMs) {
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
