/*
 * Holds one conversation's state, copied from an SDK AIMConversation, and issues message read and
 * delete requests against the session's message service. Both constructors bind the session from
 * the ImManager singleton. msgService is read at call time, and a null service is treated as not
 * logged in. Message ids given by callers are resolved to server mids first through this
 * conversation's own messageIds map and then through the MsgIdMap singleton. Ids that resolve go
 * to the remote service; ids without a mid are only deleted locally. SetDraftListener writes an
 * accepted draft back to this object, and toJson exports the fields.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMConvServiceCompleteListener;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgService;
import com.alibaba.android.ark.AIMUserId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Conversation {

    public String conversationId;

    public String bizType;

    /**
     * The other participant's uid. It stays null when the SDK conversation lists fewer than two
     * user ids, and is empty when neither of the first two ids qualifies.
     */
    public String peerUid;

    /**
     * Null when the SDK gave no last message, or gave one with an empty localid; toJson then
     * leaves out the lastMessage key.
     */
    public LastMessage lastMessage;

    /**
     * Written only by the SDK constructor and read only by toJson.
     */
    private long createTs;

    public HashMap<String, String> extension;

    public long modifyTs;

    public long topRank;

    public String draft;

    public boolean muted;

    public int unreadCount;

    /**
     * Stays CONV_STATUS_UNKNOWN for instances made with the no-argument constructor.
     */
    private ConvStatus status = ConvStatus.CONV_STATUS_UNKNOWN;

    public ImSession session;

    /**
     * Maps local message id to server mid and is consulted before the MsgIdMap singleton.
     * ConcurrentHashMap rejects null keys, so lookups must skip null ids.
     */
    public ConcurrentHashMap<String, String> messageIds = new ConcurrentHashMap<>();

    public Conversation() {
        session = ImManager.getInstance().session;
    }

    public Conversation(AIMConversation aConv) {
        conversationId = aConv.cid;
        bizType = aConv.bizType;

        // Example with UserInfo.uid as me: userids [me, bob] fail the first test because the first
        // id is the current user, so bob is taken; [alice, me] gives alice. Only the first two
        // entries are examined.
        if (null != aConv.userids && aConv.userids.size() >= 2) {

            AIMUserId mainUid = aConv.userids.get(0);
            AIMUserId subUid = aConv.userids.get(1);

            if (null != mainUid && !TextUtils.isEmpty(mainUid.uid) && !mainUid.uid.equals(UserInfo.uid)) {
                peerUid = mainUid.uid;
            } else if (null != subUid && !TextUtils.isEmpty(subUid.uid)) {
                peerUid = subUid.uid;
            } else {
                peerUid = "";
            }
        }

        draft = aConv.draft;
        unreadCount = aConv.redPoint;
        createTs = aConv.createdAt;
        modifyTs = aConv.modifyTime;
        topRank = aConv.topRank;
        muted = aConv.muteNotification;

        if (null != aConv.lastMsg && !TextUtils.isEmpty(aConv.lastMsg.localid)) {
            lastMessage = new LastMessage(aConv.lastMsg);
        }
        // aConv.status is dereferenced without a check, so the SDK object must carry a non-null
        // status.
        status = ConvStatus.fromValue(aConv.status.getValue());
        // The SDK's extension map object is shared rather than copied, so later changes to its
        // contents show through both.
        extension = aConv.extension;
        session = ImManager.getInstance().session;
    }

    /**
     * Gives the caller no result. Ids without a mid are dropped, because no local list is passed
     * to resolveMessageIds. session must be non-null.
     */
    public void markMessagesRead(List<String> messageIds) {
        if (null == messageIds || messageIds.isEmpty()) {
            return;
        }

        AIMMsgService service = session.msgService;
        if (null == service) {
            Logger.warn("IMConversation", String.format("%s, you are not login.", "updateMessageToRead fail"));
            return;
        }
        ArrayList<String> mids = resolveMessageIds(messageIds, MsgIdMap.getInstance().messageIds, "readMessages", null);
        if (mids.isEmpty()) {
            Logger.warn("IMConversation", "readMessages fail, mid list is empty.");
            return;
        }
        service.UpdateMessageToRead(conversationId, mids);
    }

    /**
     * callback must be non-null because it is called directly. Error -2 means nothing to delete
     * and -3 means no message service. The proxy reports once after both the remote and local
     * deletions finish.
     */
    public void deleteMessages(List<String> messageIds, CompletionCallback callback) {
        if (null == messageIds || messageIds.isEmpty()) {
            callback.onFailure(new ImError(-2, "messageIdList is null."));
            return;
        }
        AIMMsgService service = session.msgService;
        if (null == service) {
            callback.onFailure(new ImError(-3, "you are not login."));
            Logger.error("IMConversation", String.format("%s, you are not login.", "deleteMessage fail"));
            return;
        }

        ArrayList<String> localMessageIds = new ArrayList<>();
        ArrayList<String> mids = resolveMessageIds(messageIds, MsgIdMap.getInstance().messageIds, "deleteMessage", localMessageIds);
        if (mids.isEmpty() && localMessageIds.isEmpty()) {
            callback.onFailure(new ImError(-2, "mid List is null."));
            return;
        }
        DeleteMessageProxy proxy = new DeleteMessageProxy(callback);
        // Example: ids [a, b] where only a maps to mid m1 give mids [m1] and local [b]. remoteDone
        // stays false, and success needs both deletions. With no mids, remoteDone starts true, so
        // the local result alone completes the call.
        boolean noRemote = mids.isEmpty();
        // The flag is set before either request starts, so even an immediate listener result sees
        // the right value.
        synchronized (proxy.lock) {
            proxy.remoteDone = noRemote;
        }
        if (!localMessageIds.isEmpty()) {
            // localListener() marks the local side as pending, so it must run before any local
            // result can arrive; building it as the call argument ensures that.
            service.DeleteLocalMessage(conversationId, localMessageIds, proxy.localListener());
        }
        if (!mids.isEmpty()) {
            service.DeleteMessage(conversationId, mids, proxy);
        }
    }

    // Maps local message ids to server mids; ids without a mid are collected into localMessageIds.
    private ArrayList<String> resolveMessageIds(List<String> messageIds, Map<String, String> otherMap, String what, ArrayList<String> localMessageIds) {
        // The output keeps input order and duplicates. Null ids are skipped because
        // ConcurrentHashMap.get throws on a null key.
        ArrayList<String> mids = new ArrayList<>();
        if (null == messageIds) {
            return mids;
        }
        for (String messageId : messageIds) {
            if (null == messageId) {
                continue;
            }
            String mid = this.messageIds.get(messageId);
            // The fallback map is consulted only when this conversation's own map has no non-empty
            // mid, and its value is used only if non-empty.
            if (TextUtils.isEmpty(mid) && null != otherMap) {
                String otherMid = otherMap.get(messageId);
                if (!TextUtils.isEmpty(otherMid)) {
                    mid = otherMid;
                }
            }
            if (TextUtils.isEmpty(mid)) {
                // Only a missing mapping is logged. An id mapped to an empty string is treated as
                // local without a log line.
                if (null == mid) {
                    Logger.error("IMConversation", what + " warning, can't find mid for" + messageId);
                }
                // markMessagesRead passes null here, so its unresolved ids simply vanish from the
                // request.
                if (null != localMessageIds) {
                    localMessageIds.add(messageId);
                }
                continue;
            }
            mids.add(mid);
        }
        return mids;
    }

    /**
     * Completion listener for a draft update. It copies the new draft into the enclosing
     * conversation only on success, so a failed update leaves the old draft in place. callback may
     * be null.
     */
    public final class SetDraftListener extends AIMConvServiceCompleteListener {
        private CompletionCallback callback;
        private String draft;

        public SetDraftListener(CompletionCallback callback, String draft) {
            this.callback = callback;
            this.draft = draft;
        }

        @Override
        public void OnSuccess() {
            Conversation.this.draft = this.draft;
            if (null != callback) {
                callback.onSuccess();
            }
        }

        @Override
        public void OnFailure(AIMError error) {
            if (null != callback) {
                callback.onFailure(new ImError(error));
            }
            // error must be non-null, since toString is called on it after the callback.
            Logger.error("IMConversation", "SetDraft fail, " + error.toString());
        }
    }

    /**
     * Builds a fresh object on each call. A JSONException is swallowed, so on failure the keys put
     * so far are returned. With org.json, putting a null value removes the key, so a null peerUid
     * or draft is absent rather than null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("conversationId", conversationId);
            json.put("bizType", bizType);
            json.put("peerUid", peerUid);
            json.put("createTs", createTs);
            json.put("modifyTs", modifyTs);
            json.put("topRank", topRank);
            json.put("draft", draft);
            json.put("unreadCount", unreadCount);
            json.put("isMute", muted);
            json.put("status", status.value);
            json.put("extension", ExtensionJson.toJsonObject(extension));
            if (null != lastMessage) {
                json.put("lastMessage", lastMessage.toJson());
            }
        } catch (JSONException e) {

        }
        return json;
    }
}
