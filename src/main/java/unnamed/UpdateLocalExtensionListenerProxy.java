/*
 * Adapts the SDK's local-extension update listener to an UpdateCallback. Success is forwarded
 * without data, and failure is wrapped in a SendError, forwarded and logged. With a null callback
 * only the error log remains.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgUpdateLocalExtensionListener;

public final class UpdateLocalExtensionListenerProxy extends AIMMsgUpdateLocalExtensionListener {
    private UpdateCallback callback;

    public UpdateLocalExtensionListenerProxy(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        if(callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if(callback != null) {
            callback.onFailure(new SendError(error));
        }
        Logger.e("AIMMsgUpdateLocalExtensionListenerProxy", error.toString());
    }
}
