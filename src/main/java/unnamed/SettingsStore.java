/*
 * Reads string settings from the app's private preferences file named PREFS_NAME.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class SettingsStore {
    public static final String PREFS_NAME = "settings";
    public final SharedPreferences prefs;

    public SettingsStore(Context context) {
        // MODE_PRIVATE means only this app can read the file.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is missing; a key stored with another type makes
        // getString throw ClassCastException.
        return prefs.getString(key, defaultValue);
    }
}
