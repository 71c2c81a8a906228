/*
 * Keeps the ConvStore in step with the SDK's conversation events and fans each event out to every
 * registered ConversationListener. register attaches one list listener and one change listener to
 * an AIMConvService, and unregister detaches them. The registered flag, guarded by the
 * synchronized methods, stops a second register from attaching them twice. List events add, remove
 * or wholesale replace store entries. Change events hand the SDK objects to
 * convStore.applyConversationChanges and pass the returned conversations to the listener method
 * for that event. Conversations put in the unknown list go through notifyAdded and reach listeners
 * as additions.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMConvChangeListener;
import com.alibaba.android.ark.AIMConvListListener;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMConvTypingCommand;
import com.alibaba.android.ark.AIMConvTypingMessageContent;
import com.alibaba.android.ark.AIMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConversationManager {

    /**
     * Public, so callers add and remove listeners directly. Being copy-on-write, each dispatch
     * loop iterates a snapshot, so a listener may remove itself inside a callback without
     * disturbing the loop. Duplicate listeners are not added twice.
     */
    public CopyOnWriteArraySet<ConversationListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * True between a register and the next unregister. It is read and written only inside the
     * synchronized methods.
     */
    private boolean registered;
    ConvStore convStore;

    public ConversationManager(ConvStore convStore) {
        this.convStore = convStore;
    }

    /**
     * A null service, or a call while already registered, does nothing, so the SDK listeners are
     * never added twice.
     */
    public synchronized void register(AIMConvService convService) {
        if (null != convService && !registered) {
            registered = true;
            convService.AddConvListListener(convListListener);
            convService.AddConvChangeListener(convChangeListener);
        }
    }

    /**
     * Does nothing unless registered, so an extra unregister is harmless. It removes the same
     * listener instances that register added.
     */
    public synchronized void unregister(AIMConvService convService) {
        if (null != convService && registered) {
            registered = false;
            convService.RemoveConvListListener(convListListener);
            convService.RemoveConvChangeListener(convChangeListener);
        }
    }

    /**
     * Used for conversations first seen in a change event. Listeners receive whatever list
     * addConversations returns, not the full converted list.
     */
    private void notifyAdded(ArrayList<AIMConversation> convList) {
        ConvIdCollector idCollector = new ConvIdCollector();
        ArrayList<Conversation> convertedList = ConvConverter.convert(convList, idCollector);
        List<Conversation> addList = convStore.addConversations(convertedList);

        for (ConversationListener ls : listeners) {
            if (null != ls) {
                ls.onConversationsAdded(addList);
            }
        }
    }

    /**
     * Handles additions, removals and full refreshes of the conversation list from the SDK.
     */
    private AIMConvListListener convListListener = new AIMConvListListener() {
        @Override
        public void OnAdded(ArrayList<AIMConversation> convList) {
            ConvIdCollector idCollector = new ConvIdCollector();
            ArrayList<Conversation> addList = ConvConverter.convert(convList, idCollector);
            convStore.addConversations(addList);
            for (ConversationListener ls : listeners) {
                if (null != ls) {
                    ls.onConversationsAdded(addList);
                }
            }
        }

        @Override
        public void OnRemoved(ArrayList<String> convIdList) {
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> removeList = new ArrayList<>();
            if (null != convIdList) {
                for (String convId : convIdList) {
                    if (!TextUtils.isEmpty(convId) && convStore.conversationMap.containsKey(convId)) {
                        Conversation conv = convStore.conversationMap.remove(convId);
                        // List removal uses equals, which Conversation does not override, so only
                        // the exact instance taken from the map leaves the list.
                        convStore.conversations.remove(conv);
                        removeList.add(conv);
                        idCollector.add(conv.conversationId);
                    }
                }
            }
            if (removeList.isEmpty()) {
                return;
            }
            for (ConversationListener ls : listeners) {
                if (null != ls) {
                    ls.onConversationsRemoved(removeList);
                }
            }
        }

        @Override
        public void OnRefreshed(ArrayList<AIMConversation> convList) {
            ArrayList<Conversation> refreshConvList = new ArrayList<>();
            if (null != convList && !convList.isEmpty()) {
                for (AIMConversation conv : convList) {
                    refreshConvList.add(new Conversation(conv));
                }
            }
            // Clearing before adding makes conversations missing from the refresh drop out of the
            // store.
            convStore.clear();
            convStore.addConversations(refreshConvList);
            for (ConversationListener ls : listeners) {
                if (null != ls) {
                    ls.onConversationsRefreshed(refreshConvList);
                }
            }
        }
    };

    /**
     * Every non-empty handler below follows one pattern with a fixed ConvChangeType. The switch in
     * each is identical, so only the case matching that handler's type can run.
     */
    private AIMConvChangeListener convChangeListener = new AIMConvChangeListener() {
        @Override
        public void OnLastMessageChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_LAST_MESSAGE_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            // A null or empty result skips the dispatch loop, but unknown conversations below are
            // still handled.
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    // type is fixed to TYPE_LAST_MESSAGE_CHANGED, so only the first case runs in
                    // this handler.
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Runs after the change dispatch, so listeners see changes to known conversations
            // before additions of new ones.
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnBizTypeChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_BIZ_TYPE_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnUnreadCountChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_UNREAD_COUNT_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnStatusChanged(ArrayList<AIMConversation> convList) {

        }

        @Override
        public void OnClearMessage(ArrayList<AIMConversation> convList) {

        }

        @Override
        public void OnUserExtensionChanged(ArrayList<AIMConversation> convList) {

        }

        @Override
        public void OnExtensionChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_EXTENSION_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnLocalExtensionChanged(ArrayList<AIMConversation> convList) {

        }

        @Override
        public void OnNotificationChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_NOTIFICATION_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    // For this type, control always reaches default.
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnTopChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_TOP_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnDraftChanged(ArrayList<AIMConversation> convList) {
            ConvChangeType type = ConvChangeType.TYPE_DRAFT_CHANGED;
            ArrayList<AIMConversation> unknownConvList = new ArrayList<AIMConversation>();
            ConvIdCollector idCollector = new ConvIdCollector();
            List<Conversation> list = convStore.applyConversationChanges(convList, unknownConvList, type, idCollector);
            if (null != list && !list.isEmpty()) {
                for (ConversationListener ls : listeners) {
                    if (null == ls) {
                        continue;
                    }
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            ls.onLastMessageChanged(list);
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            ls.onBizTypeChanged(list);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            ls.onUnreadCountChanged(list);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            ls.onExtensionChanged(list);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            ls.onDraftChanged(list);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!unknownConvList.isEmpty()) {
                notifyAdded(unknownConvList);
            }
        }

        @Override
        public void OnTypingEvent(String s, AIMConvTypingCommand aimConvTypingCommand, AIMConvTypingMessageContent aimConvTypingMessageContent) {

        }
    };
}
