/*
 * Implements EventLogger by joining each call's arguments with spaces into one line and printing
 * it through android.util.Log. Every entry uses TAG and the current level, whatever the method
 * name suggests.
 */
package unnamed;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * The app's EventLogger: every entry goes to Logcat under TAG, at the level set (Log.INFO first).
 */
public class LogcatEventLogger implements EventLogger {
    public static final String TAG = "EventLogger";
    /**
     * Takes any Log priority constant; setLogLevel changes it for all later entries, debug and
     * fatal included.
     */
    public int level = Log.INFO;
    /**
     * When set, this is prefixed to every line; null means no prefix.
     */
    public String tag;

    private void log(String message) {
        // Example: with tag "A" and Log.INFO, logTriple("x", "y", "z") prints "A x y z" at info
        // under EventLogger.
        Log.println(level, TAG, tag == null ? message : tag + " " + message);
    }

    @Override
    public void debug(String tag, String subTag, String message) {
        // The priority comes from the level field, not from the method, so debug and fatal print
        // at the same level.
        log(tag + " " + subTag + " " + message);
    }

    @Override
    public void fatal(String tag, String subTag, String message) {
        log(tag + " " + subTag + " " + message);
    }

    @Override
    public void logTriple(String first, String second, String third) {
        log(first + " " + second + " " + third);
    }

    @Override
    public void logJson(String key, JSONObject data) {
        // A JSONObject prints as its compact JSON text, and a null one prints as null.
        log(key + " " + data);
    }

    @Override
    public void logMap(String key, Map<String, String> data) {
        // The map prints as {k=v, ...} in its own iteration order.
        log(key + " " + data);
    }

    @Override
    public void logWithTags(String first, String second, String third, String fourth) {
        log(first + " " + second + " " + third + " " + fourth);
    }

    @Override
    public void logWithCallback(String first, String second, String third, String fourth,
                                String fifth, JSONObject data, LogCallback callback) {
        log(first + " " + second + " " + third + " " + fourth + " " + fifth + " " + data);
    }

    @Override
    public void logEvent(String first, String second, JSONObject data, LogCallback callback) {
        log(first + " " + second + " " + data);
    }

    @Override
    public void setLogLevel(int level) {
        this.level = level;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setProperty(String key, String value) {
        // Only logs key=value; nothing is stored.
        log(key + "=" + value);
    }

    @Override
    public void logAsync(String key, JSONObject data, LogCallback callback) {
        log(key + " " + data);
    }

    @Override
    public void logLegacy(int first, int second, String third, String fourth, String fifth,
                          int sixth) {
        // The ints are joined as text, not added: first + " " already makes a String, so every
        // later + is concatenation.
        log(first + " " + second + " " + third + " " + fourth + " " + fifth + " " + sixth);
    }
}
