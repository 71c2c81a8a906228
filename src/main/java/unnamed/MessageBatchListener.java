/*
 * Receives batches of converted incoming messages from MsgEventDispatcher.
 */
package unnamed;

import java.util.List;

public interface MessageBatchListener {

    void onBatch(List<ChatMessage> messages);
}
