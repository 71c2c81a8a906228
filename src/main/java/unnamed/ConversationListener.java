/*
 * Callbacks for conversation-list events, each delivering the affected Conversation objects.
 * ConversationManager invokes them on every registered listener after updating ConvStore.
 */
package unnamed;

import java.util.List;

public interface ConversationListener {
    void onConversationsAdded(List<Conversation> convList);

    void onConversationsRemoved(List<Conversation> convList);

    void onConversationsRefreshed(List<Conversation> convList);

    void onLastMessageChanged(List<Conversation> convList);

    void onBizTypeChanged(List<Conversation> convList);

    void onUnreadCountChanged(List<Conversation> convList);

    void onExtensionChanged(List<Conversation> convList);

    void onDraftChanged(List<Conversation> convList);
}
