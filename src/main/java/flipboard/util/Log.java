/*
 * getLog hands out one shared Log per name, so every caller asking for a name gets the same tag.
 * Each method passes its message to the android.util.Log call of matching level. Messages are run
 * through StringUtil.format only when arguments are given, so a '%' in a plain message is written
 * as it is.
 */
package flipboard.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named log, written to android.util.Log with the name as tag. Messages are formats for
 * StringUtil.format; a message without arguments is written as it is.
 */
public final class Log {
    /**
     * Read and filled only inside the synchronized getLog. It is declared before main because
     * main's initializer calls getLog, which would otherwise find the map still null.
     */
    private static final Map<String, Log> logs = new HashMap<>();
    public static final Log main = getLog("main");

    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static synchronized Log getLog(String name) {
        Log log = logs.get(name);
        if (log == null) {
            log = new Log(name);
            logs.put(name, log);
        }
        return log;
    }

    /**
     * True when debug output is wanted for this log (android.util.Log.isLoggable at DEBUG).
     */
    public boolean isEnabled() {
        return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
    }

    public void info(String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    public void warning(Throwable t) {
        android.util.Log.w(tag, t);
    }

    public void error(Throwable t) {
        android.util.Log.e(tag, String.valueOf(t), t);
    }

    /**
     * Example: info("%d%%", 5) writes "5%", while info("100%") with no arguments writes "100%"
     * untouched.
     */
    private static String format(String format, Object[] args) {
        // "%-E" stands for an exception argument, written as its toString.
        return args.length == 0 ? format : StringUtil.format(format.replace("%-E", "%s"), args);
    }
}
