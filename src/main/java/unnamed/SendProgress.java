/*
 * Snapshot of one message's media upload progress, copied from the SDK event and serialized to
 * JSON for observers.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgSendMediaProgress;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendProgress {
    public String conversationId;
    public String messageId;
    public double progress;

    public SendProgress() { }

    /**
     * Reads the conversation id, local message id and progress value once; MsgEventDispatcher
     * creates a new instance for each SDK update.
     */
    public SendProgress(AIMMsgSendMediaProgress progress) {
        this.conversationId = progress.getCid();
        this.messageId = progress.getLocalid();
        this.progress = progress.getProgress();
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("conversationId", conversationId);
            json.put("messageId", messageId);
            // org.json rejects a NaN or infinite double. The exception is logged, and the object
            // is returned without the progress key.
            json.put("progress", progress);
        } catch (JSONException e) {
            Logger.e("IMMessageSendProgress", e.getLocalizedMessage());
        }
        return json;
    }
}
