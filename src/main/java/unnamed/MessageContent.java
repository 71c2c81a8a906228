/*
 * Base for message payloads: toJson writes the contentType value and then lets each subclass add
 * its own fields through fillJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent {
    protected ContentType contentType = ContentType.CONTENT_TYPE_UNKNOWN;
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("contentType", contentType.value);

            // A JSONException from a subclass keeps the fields written so far and still returns
            // the object.
            fillJson(obj);

        } catch (JSONException ignore) { }
        return obj;
    }

    protected abstract void fillJson(JSONObject object) throws JSONException;
}
