/*
 * Wraps the SDK's custom message payload. The constructor copies the sub-type, raw bytes, title
 * and summary and also decodes the bytes into a string. fillJson exports only the sub-type and
 * that string.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.alibaba.android.ark.AIMMsgCustomContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomMessageContent extends MessageContent {
    /**
     * -1 marks a sub-type that was never set, as with the no-argument constructor.
     */
    private int subType = -1;
    private String stringData;
    private byte[] binaryData;
    private String title;
    private String summary;

    public CustomMessageContent() { }

    public CustomMessageContent(@NonNull AIMMsgCustomContent content) {
        this.contentType = ContentType.CONTENT_TYPE_CUSTOM;
        this.binaryData = content.binaryData;
        if(binaryData != null) {
            // Decoded with the platform default charset. Null bytes leave stringData null, which
            // org.json then leaves out of the JSON.
            this.stringData = new String(binaryData);
        }
        this.subType = content.type;
        this.title = content.title;
        this.summary = content.summary;
    }

    @Override
    protected final void fillJson(JSONObject object) throws JSONException {
        object.put("subType", this.subType);
        object.put("stringData", this.stringData);
    }
}
