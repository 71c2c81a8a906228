/*
 * Adapts the SDK's resend listener to the app's SendCallback. A success wraps the resent SDK
 * message in a ChatMessage, a failure wraps the SDK error in a SendError and is logged whether or
 * not a callback is set, and progress updates are ignored. A null callback only suppresses the
 * notifications.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgReSendMsgListener;

public final class MsgReSendListenerProxy extends AIMMsgReSendMsgListener {

    private SendCallback callback;

    public MsgReSendListenerProxy(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void OnSuccess(AIMMessage successMsg) {
        if(callback != null) {
            callback.onSuccess(new ChatMessage(successMsg));
        }
    }

    @Override
    public final void OnFailure(AIMError error) {
        if (callback != null) {
            callback.onFailure(new SendError(error));
        }
        Logger.e("AIMMsgReSendListenerProxy", "OnFailure: " + error.toString());
    }

    @Override
    public final void OnProgress(double v) { }
}
