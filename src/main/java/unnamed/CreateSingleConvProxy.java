/*
 * Adapts the SDK's single-conversation creation result to a SingleConvCallback. It wraps the SDK
 * object in a new Conversation without adding it to ConvStore.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvCreateSingleConvListener;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;

public final class CreateSingleConvProxy extends AIMConvCreateSingleConvListener {
    private SingleConvCallback callback;

    public CreateSingleConvProxy(SingleConvCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMConversation conversation) {
        // callback is called without a null check, so it must be supplied.
        callback.onSuccess(new Conversation(conversation));
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.onFailure(new ImError(error));
        Logger.error("AIMCreateSingleConvListenerProxy", error.toString());
    }
}
