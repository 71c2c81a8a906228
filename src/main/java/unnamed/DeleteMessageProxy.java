/*
 * Joins the remote and local halves of a message deletion into one CompletionCallback result. The
 * proxy itself listens for the remote delete, and localListener() supplies a second listener for
 * the local delete. Both set their done flag under the shared lock. Success is reported only once
 * both flags are true, while the first failure on either side is reported at once.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgDeleteLocalMsgListener;
import com.alibaba.android.ark.AIMMsgDeleteMsgListener;

public final class DeleteMessageProxy extends AIMMsgDeleteMsgListener {
    private CompletionCallback callback;


    /**
     * True means no local deletion is pending; only localListener() sets it false.
     */
    private boolean localDone = true;
    /**
     * Set by the caller before requests start; true when no remote deletion was issued.
     */
    public boolean remoteDone = false;
    /**
     * Zero-length array used only as the monitor for the flags and the callback.
     */
    public byte[] lock = new byte[0];
    private AIMMsgDeleteLocalMsgListener localListener;

    public DeleteMessageProxy(CompletionCallback callback) {
        this.callback = callback;
    }

    // Local deletion is pending until the returned listener reports back.
    public final AIMMsgDeleteLocalMsgListener localListener() {
        synchronized (lock) {
            localDone = false;
        }
        localListener = new AIMMsgDeleteLocalMsgListener() {
            @Override
            public void OnSuccess() {
                synchronized (lock) {
                    localDone = true;
                    if (null != callback && localDone && remoteDone) {
                        callback.onSuccess();
                        // Clearing the callback makes it single-shot, so later results from the
                        // other side are swallowed. Example: the local delete fails, then the
                        // remote one succeeds; the caller sees only onFailure.
                        callback = null;
                    }
                }
            }

            @Override
            public void OnFailure(AIMError error) {
                synchronized (lock) {
                    localDone = true;
                    if (null != callback) {
                        callback.onFailure(new ImError(error));
                        callback = null;
                    }
                }
                Logger.error("AIMMsgDeleteMsgListenerProxy", "delete local error: " + error.toString());
            }
        };
        return localListener;
    }

    @Override
    public void OnSuccess() {
        synchronized (lock) {
            remoteDone = true;
            if (null != callback && remoteDone && localDone) {
                callback.onSuccess();
                callback = null;
            }
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        synchronized (lock) {
            remoteDone = true;
            if (null != callback) {
                callback.onFailure(new ImError(error));
                callback = null;
            }
        }
        Logger.error("AIMMsgDeleteMsgListenerProxy", error.toString());
    }
}
