/*
 * Converts a string map into an org.json object or its string form. Entries with a null or empty
 * key are skipped. A null or empty map gives null from toJsonObject and an empty string from
 * toJsonString.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapJsonUtils {

    public static JSONObject toJsonObject(Map<String, String> map) {
        if(map != null && !map.isEmpty()) {
            JSONObject json = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // An entry whose put fails is dropped and the loop continues; a null value leaves
                // its key out of the object.
                if(entry != null && (!TextUtils.isEmpty(entry.getKey()))) {
                    try {
                        json.put(entry.getKey(), entry.getValue());
                    } catch (JSONException ignore) { }
                }
            }
            return json;
        }
        return null;
    }

    public static String toJsonString(Map<String, String> map) {
        // The emptiness check comes first, so toJsonObject's null result is never dereferenced. An
        // empty map returns "" rather than "{}".
        return ((map == null || map.isEmpty()) ? "" : toJsonObject(map).toString());
    }
}
