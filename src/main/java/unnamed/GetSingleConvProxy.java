/*
 * Handles the SDK result for fetching one conversation. It stores one Conversation in ConvStore
 * and hands the caller a separate Conversation built from the same SDK object.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvGetSingleConvListener;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;

import java.util.ArrayList;
import java.util.List;

public final class GetSingleConvProxy extends AIMConvGetSingleConvListener {
    private ConvStore convStore;
    private SingleConvCallback callback;

    public GetSingleConvProxy(ConvStore convStore, SingleConvCallback callback) {
        this.convStore = convStore;
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMConversation conversation) {
        // With no callback, the result is dropped entirely and the store is not updated either.
        if (null != callback) {
            List<Conversation> list = new ArrayList<>();
            list.add(new Conversation(conversation));
            convStore.addConversations(list);
            // The stored and returned objects are distinct instances, so assigning fields on one
            // does not affect the other.
            callback.onSuccess(new Conversation(conversation));
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if (null != callback) {
            callback.onFailure(new ImError(error));
        }
        Logger.error("AIMGetSingleConvListenerProxy", "getConversation fail, " + error.toString());
    }
}
