/*
 * Adapts the SDK's completion listener to an UpdateCallback: success passes straight through, and
 * failure is wrapped in a SendError and then logged.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvServiceCompleteListener;
import com.alibaba.android.ark.AIMError;

public final class ConvCompleteListenerProxy extends AIMConvServiceCompleteListener {

    private UpdateCallback callback;

    public String logPrefix;

    public ConvCompleteListenerProxy(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void OnSuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void OnFailure(AIMError error) {
        if (this.callback != null) {
            this.callback.onFailure(new SendError(error));
        }
        // Logs even when no callback is set; a null prefix becomes an empty string.
        Logger.warn("AIMConvCompleteListenerProxy", (this.logPrefix == null ? "" : this.logPrefix) + error.toString());
    }
}
