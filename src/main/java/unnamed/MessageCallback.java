/*
 * Result callback carrying a message list with a has-more flag, or a SendError.
 */
package unnamed;

import java.util.ArrayList;

public interface MessageCallback {
    void onSuccess(ArrayList<ChatMessage> messages, boolean hasMore);
    void onFailure(SendError error);
}
