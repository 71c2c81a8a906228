/*
 * Text payload that copies the SDK text and writes it under "text", using an empty string for null
 * so the key is always present.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgTextContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextMessageContent extends MessageContent {
    private String text;

    /**
     * This form keeps contentType UNKNOWN; ChatMessage uses it for unsupported content types.
     */
    public TextMessageContent() { }

    public TextMessageContent(AIMMsgTextContent textContent) {
        this.contentType = ContentType.CONTENT_TYPE_TEXT;
        this.text = textContent.text;
    }

    @Override
    protected final void fillJson(JSONObject object) throws JSONException {
        object.put("text", text == null ? "" : text);
    }
}
