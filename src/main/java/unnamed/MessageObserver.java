/*
 * Per-conversation observer that MsgEventDispatcher notifies when messages are added, removed or
 * changed, and when media send progress updates.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MessageObserver {

    /**
     * Created lazily by the dispatcher and passed to MessageConverter.convert on every dispatch to
     * this observer.
     */
    ConcurrentHashMap<String, String> extras;

    public abstract void onAdded(List<ChatMessage> messages);

    public abstract void onRemoved(List<ChatMessage> messages);

    public abstract void onChanged(List<ChatMessage> messages);

    public abstract void onSendProgress(SendProgress progress);
}
