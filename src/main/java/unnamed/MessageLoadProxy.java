/*
 * Converts a page of SDK messages into LastMessage objects for a MessageListCallback and records
 * each message's localid-to-mid pair in the supplied map. On failure, if sinceTs is -1 and the SDK
 * supplies cached messages, the first cached list is reported as a success instead of an error.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgListPreviousMsgsListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageLoadProxy extends AIMMsgListPreviousMsgsListener {
    /**
     * Public and set by the caller; only the value -1 enables the cache fallback in OnFailure.
     */
    public long sinceTs;
    private MessageListCallback callback;
    private ConcurrentHashMap<String, String> messageIds;

    public MessageLoadProxy(@NonNull ConcurrentHashMap<String, String> messageIds, MessageListCallback callback) {
        this.messageIds = messageIds;
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMMessage> dataSource, boolean hasMore) {
        ArrayList<LastMessage> list = new ArrayList<>();
        if (null != dataSource && !dataSource.isEmpty()) {
            for (AIMMessage aMsg : dataSource) {
                list.add(new LastMessage(aMsg));
                // ConcurrentHashMap rejects null keys and values, so every message must carry a
                // localid and a mid or this put throws.
                messageIds.put(aMsg.localid, aMsg.mid);
            }
        }
        if (null != callback) {
            callback.onSuccess(list, hasMore);
        }
    }

    @Override
    public void OnFailure(ArrayList<ArrayList<AIMMessage>> dataSource, AIMError error) {
        if (sinceTs == -1 && null != dataSource && !dataSource.isEmpty()) {  // callback cache data.
            ArrayList<AIMMessage> cache = dataSource.get(0);
            if (null != cache && !cache.isEmpty()) {
                // Reuses OnSuccess, so cached messages are converted and mapped the same way;
                // hasMore is always true on this path.
                OnSuccess(cache, true);
                Logger.info("AIMLoadLocalMsgsListenerProxy", "remote fetch fail, callback cache data.");
                return;
            }
        }
        if (null != callback) {
            callback.onFailure(new ImError(error));
        }
        Logger.error("AIMLoadLocalMsgsListenerProxy", error.toString());
    }
}
