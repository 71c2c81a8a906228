/*
 * Builds an app-level message snapshot from an AIM SDK message and serializes it to a JSON object.
 * The constructor copies ids, sender, timestamps, read state, recall flag and extensions, picks
 * one receiver uid, and wraps the SDK content in a text, image or custom content object. toJson
 * then writes these fields plus the content's own JSON. bizType is never set by the constructor;
 * MsgEventDispatcher assigns it after construction.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgContent;
import com.alibaba.android.ark.AIMUserId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessage {

    public String conversationId;
    /**
     * messageId holds the SDK local id (localid) and remoteMessageId the mid; bizType is
     * package-visible so MsgEventDispatcher can fill it in from the conversation.
     */
    String messageId;
    public String remoteMessageId;
    String bizType;
    private String senderUid;
    private String receiverUid;
    private SendStatus status;
    private long createTs;
    private boolean hasRead;
    private int unreadCount;
    private boolean recalled;
    private MessageContent content;
    private HashMap<String, String> extension;
    private HashMap<String, String> localExtension;

    public ChatMessage() { }

    public ChatMessage(AIMMessage raw) {
        this.conversationId = raw.cid;
        this.messageId = raw.localid;
        this.remoteMessageId = raw.mid;
        this.senderUid = ((raw.sender == null) ? "" : raw.sender.uid);
        // Uses the first receiver unless it is empty or equals the sender, and then falls back to
        // the second receiver if there is one. For example, sender A with receivers [A, B] gives
        // B, while [A] alone leaves receiverUid null.
        if(raw.receivers != null && !raw.receivers.isEmpty()) {
            AIMUserId receiver = raw.receivers.get(0);
            String firstUid = ((receiver == null) ? "" : receiver.uid);
            if(!TextUtils.isEmpty(firstUid) && !firstUid.equals(this.senderUid)) {
                this.receiverUid = firstUid;
            } else {
                if(raw.receivers.size() >= 2) {
                    AIMUserId secondReceiver = raw.receivers.get(1);
                    this.receiverUid = ((secondReceiver == null) ? "" : secondReceiver.uid);
                }
            }
        }
        this.createTs = raw.createdAt;
        this.unreadCount = raw.unreadCount;
        this.hasRead = raw.isRead;
        // The SDK status is mapped through its integer value, so any code other than 0, 1 or 2
        // becomes SEND_STATUS_UNKNOWN.
        this.status = SendStatus.fromCode(raw.status.getValue());
        AIMMsgContent aimMsgContent = raw.content; MessageContent imContent;
        switch (aimMsgContent.contentType) {
            case CONTENT_TYPE_TEXT: {
                imContent = new TextMessageContent(aimMsgContent.textContent);
            }
            break;
            case CONTENT_TYPE_IMAGE: {
                imContent = new ImageMessageContent(aimMsgContent.imageContent);
            }
            break;
            case CONTENT_TYPE_CUSTOM: {
                imContent = new CustomMessageContent(aimMsgContent.customContent);
            }
            break;
            // Any other SDK content type yields an empty text content whose contentType stays
            // CONTENT_TYPE_UNKNOWN, because only the TextMessageContent constructor that takes SDK
            // content sets it.
            default: {
                imContent = new TextMessageContent();
            }
            break;
        }
        this.content = imContent;
        this.recalled = raw.isRecall;
        this.extension = raw.extension;
        this.localExtension = raw.localExtension;
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // A JSONException from any put skips the remaining fields, and the partly filled object is
        // still returned.
        try {
            obj.put("conversationId", conversationId);
            obj.put("messageId", messageId);
            obj.put("remoteMessageId", remoteMessageId);
            obj.put("bizType", bizType);
            obj.put("senderUid", senderUid);
            // A null receiverUid leaves the key absent, because org.json's put removes the mapping
            // for a null value.
            obj.put("receiverUid", receiverUid);
            obj.put("unreadCount", unreadCount);
            obj.put("hasRead", hasRead);
            obj.put("createTs", createTs);
            // Nested object holding contentType plus whatever the content subclass adds in
            // fillJson.
            obj.put("content", content.toJson());
            obj.put("status", status.code);
            obj.put("extension", MessageConverter.toJsonObject(extension));
            obj.put("localExtension", MessageConverter.toJsonObject(localExtension));

        } catch (JSONException ignore) { }
        return obj;
    }
}
