/*
 * Turns one page of SDK conversations into Conversation objects and adds them to ConvStore. It
 * then reports the store's whole conversations list to the caller, not just the new page.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvGetConvListener;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;

import java.util.ArrayList;

public final class GetConvListProxy extends AIMConvGetConvListener {
    private int pageSize;
    private ConvStore convStore;
    private ConvLoadCallback callback;

    public GetConvListProxy(ConvStore convStore, int pageSize, ConvLoadCallback callback) {
        this.convStore = convStore;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMConversation> convList) {
        ArrayList<Conversation> ret = new ArrayList<>();
        if (null != convList && !convList.isEmpty()) {
            for (AIMConversation conv : convList) {
                ret.add(new Conversation(conv));
            }
        }
        convStore.addConversations(ret);
        if (null != callback) {
            // hasMore is inferred from page size. With pageSize 20, 20 results give true and 12
            // give false. A final page of exactly 20 still reports true, and the next load returns
            // fewer.
            callback.onSuccess(convStore.conversations, ret.size() >= pageSize);
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if (null != callback && null != error) {
            callback.onFailure(new ImError(error));
        }
        Logger.error("AIMGetConvListenerProxy", error.toString());
    }
}
