/*
 * Formats values for display. It clamps floats, turns byte counts into B, KB or MB, tests strings
 * for blankness, and shows times relative to now through the platform's DateUtils. It also lays
 * out a logged network request, pretty-printing the body when it parses as JSON. All methods are
 * static and keep no state.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import flipboard.io.LogEntry;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class DateUtil {
    private DateUtil() {
    }

    public static float clamp(float value, float min, float max) {
        // For example, clamp(1.5, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A byte count for reading, e.g. 512 B, 30.0 KB, 1.5 MB.
     */
    public static String formatBytes(long bytes) {
        // Units step by 1024: 1023 stays "1023 B", 1536 gives "1.5 KB" and 1572864 gives "1.5 MB".
        // There is no GB step, so 5 GB prints as "5120.0 MB".
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return StringUtil.format("%.1f KB", bytes / 1024f);
        }
        return StringUtil.format("%.1f MB", bytes / (1024f * 1024f));
    }

    /**
     * True for null, empty or only white space.
     */
    public static boolean isBlank(String s) {
        // trim drops every character up to U+0020, so control characters count as blank but a
        // non-breaking space does not.
        return s == null || s.trim().length() == 0;
    }

    /**
     * How long ago the time (ms since 1970) was, e.g. "5 min. ago", or its date when it is older
     * than a week.
     */
    public static CharSequence formatTime(Context context, long timeMs) {
        // The smallest unit is the minute, so a time under a minute away is still given in
        // minutes, not seconds. FORMAT_ABBREV_RELATIVE shortens the unit names.
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * The time from now to the given time, for reading, e.g. "5 minutes ago" or "Yesterday".
     */
    public static CharSequence getRelativeTime(Context context, long timeMs) {
        // Like formatTime, but the unit names are written out in full.
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * A logged request for reading: its method, address, status and time taken, then the body it
     * got, indented when it is JSON (as it came otherwise).
     */
    public static String formatJson(LogEntry entry) {
        // For example, a GET with status 200 that took 85 ms as job 7 gives the method and URL on
        // the first line, then "status 200, 85 ms, job 7", then a blank line before the body.
        StringBuilder out = new StringBuilder();
        out.append(entry.method).append(' ').append(entry.url).append('\n');
        out.append("status ").append(entry.statusCode).append(", ").append(entry.duration).append(" ms");
        if (entry.jobId != null) {
            out.append(", job ").append(entry.jobId);
        }
        out.append("\n\n");
        ByteArrayOutputStream body = entry.body;
        // A request logged without its body ends in a placeholder rather than an empty tail.
        if (body == null) {
            return out.append("(no body kept)").toString();
        }
        // The body is decoded as UTF-8 whatever charset the response declared.
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        try {
            // Text that fails to parse lands in the catch and is appended unchanged.
            JsonElement json = JsonParser.parseString(text);
            // serializeNulls keeps null fields visible, and disableHtmlEscaping leaves characters
            // such as < and = as they were sent.
            out.append(new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create().toJson(json));
        } catch (JsonParseException e) {
            out.append(text);
        }
        return out.toString();
    }
}
