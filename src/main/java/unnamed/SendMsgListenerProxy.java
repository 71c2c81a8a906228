/*
 * Bridges the SDK's send listener to a SendCallback the same way the resend proxy does: success
 * becomes a ChatMessage, failure becomes a SendError plus an error log, and progress is ignored.
 * callback is public, so it can be replaced or cleared after construction; null skips delivery.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgSendMsgListener;

public final class SendMsgListenerProxy extends AIMMsgSendMsgListener {

    public SendCallback callback;

    public SendMsgListenerProxy(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMMessage successMsg) {
        if(callback != null) {
            callback.onSuccess(new ChatMessage((successMsg)));
        }
    }

    @Override
    public void OnProgress(double v) {

    }

    @Override
    public void OnFailure(AIMError error) {
        if (callback != null) {
            callback.onFailure(new SendError(error));
        }
        Logger.e("AIMSendMsgListenerProxy", error.toString());
    }
}
