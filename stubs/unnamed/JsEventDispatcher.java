// Stand-in for the script engine's event channel, which cannot be had here: each event for the
// script side is written to Logcat.
package unnamed;

import android.util.Log;

import org.json.JSONObject;

public class JsEventDispatcher {
    public static final String TAG = "JsEventDispatcher";
    private static final JsEventDispatcher instance = new JsEventDispatcher();

    public static JsEventDispatcher getInstance() {
        return instance;
    }

    public void dispatchEvent(String name, JSONObject data) {
        Log.i(TAG, name + " " + data);
    }
}
