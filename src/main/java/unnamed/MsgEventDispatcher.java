/*
 * Fans out AIM SDK message events to app listeners: one weakly held MessageObserver per
 * conversation id, and any number of MessageBatchListeners. Adding either kind of listener
 * attaches this singleton's two SDK listeners to the message service, and removing listeners
 * detaches them once both sets are empty. Add, remove and change events are grouped by
 * conversation, converted, and routed to that conversation's observer. Added messages from other
 * users are also tagged with their conversation's bizType and passed to batch listeners; unknown
 * conversations are first fetched from the conversation service.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMConvGetConvListener;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgChangeListener;
import com.alibaba.android.ark.AIMMsgListener;
import com.alibaba.android.ark.AIMMsgSendMediaProgress;
import com.alibaba.android.ark.AIMMsgService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Dispatches AIM message events to per-conversation observers and batch listeners.
 */
public class MsgEventDispatcher {

    private static volatile MsgEventDispatcher instance;
    /**
     * Lazily created singleton using double-checked locking. The volatile field makes the fully
     * constructed instance visible to other threads.
     */
    public static MsgEventDispatcher getInstance() {
        if(instance == null) {
            synchronized (MsgEventDispatcher.class) {
                if(instance == null) {
                    instance = new MsgEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one weakly referenced observer per conversation id, so adding a second observer for
     * the same id replaces the first. Entries whose observer was garbage-collected are pruned
     * lazily, when an event for that conversation arrives.
     */
    private ConcurrentHashMap<String, WeakReference<MessageObserver>> listeners = new ConcurrentHashMap<>();
    /**
     * Batch listeners are held strongly until removed. Copy-on-write iteration lets listeners be
     * added or removed while a batch is being delivered.
     */
    private CopyOnWriteArraySet<MessageBatchListener> batchListeners = new CopyOnWriteArraySet<>();
    /**
     * Tracks whether the SDK listeners are attached, so they are added at most once and removed
     * only if they were added. It is guarded by the synchronized register and unregister methods.
     */
    private boolean registered = false;
    /**
     * Maps each dispatched message's local id to its remote id. It is filled by handleMessages and
     * emptied only by clear.
     */
    public ConcurrentHashMap<String, String> messageIds = new ConcurrentHashMap<>();

    /**
     * A null observer is ignored. Otherwise registration is attempted on every add, which does
     * nothing once the listeners are attached.
     */
    public synchronized final void addListener(String conversationId, MessageObserver observer) {
        if (observer != null) {
            listeners.put(conversationId, new WeakReference<>(observer));
            registerAIMListener();
        }
    }

    /**
     * The SDK listeners are detached only when no per-conversation observer and no batch listener
     * remains.
     */
    public synchronized final void removeListener(String conversationId) {
        listeners.remove(conversationId);
        unregisterAIMListener();
    }

    public synchronized final void addBatchListener(MessageBatchListener listener) {
        if (listener != null) {
            batchListeners.add(listener);
            registerAIMListener();
        }
    }

    /**
     * A null listener is ignored entirely, including the unregister check.
     */
    public synchronized final void removeBatchListener(MessageBatchListener listener) {
        if(listener != null) {
            batchListeners.remove(listener);
            unregisterAIMListener();
        }
    }

    /**
     * Drops the id map and all per-conversation observers; batch listeners are kept.
     */
    public synchronized final void clear() {
        unregisterAIMListener();
        messageIds.clear();
        listeners.clear();
    }

    /**
     * Added messages go both to per-conversation observers and, through
     * handleConversationMessages, to batch listeners. The integers 1, 2 and 3 select onAdded,
     * onRemoved and onChanged in handleMessages.
     */
    private AIMMsgListener msgListener = new AIMMsgListener() {
        @Override
        public final void OnAdded(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 1);
            handleConversationMessages(messages);
        }

        @Override
        public final void OnRemoved(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 2);
        }

        // Stored events are not forwarded.
        @Override
        public final void OnStored(ArrayList<AIMMessage> messages) {}
    };

    /**
     * Content, unread count, read status, extension, local extension, recall and status changes
     * are all forwarded as onChanged (type 3). Private tag, private extension and user extension
     * changes are ignored.
     */
    private AIMMsgChangeListener msgChangeListener = new AIMMsgChangeListener() {
        @Override
        public final void OnContentChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnPrivateTagChanged(ArrayList<AIMMessage> messages) { }

        @Override
        public final void OnUnreadCountChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnReadStatusChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnExtensionChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnLocalExtensionChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnPrivateExtensionChanged(ArrayList<AIMMessage> messages) {}

        @Override
        public final void OnUserExtensionChanged(ArrayList<AIMMessage> messages) { }

        @Override
        public final void OnMessageRecalled(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnStatusChanged(ArrayList<AIMMessage> messages) {
            handleMessages(messages, 3);
        }

        @Override
        public final void OnSendMediaProgressChanged(AIMMsgSendMediaProgress progress) {
            // Progress goes only to the observer of the progress's conversation; batch listeners
            // get nothing. A cleared weak reference is removed instead of notified.
            if(progress != null && !TextUtils.isEmpty(progress.cid)) {
                WeakReference<MessageObserver> reference = listeners.get(progress.cid);
                if (reference != null) {
                    MessageObserver observer = reference.get();
                    if (observer == null) {
                        listeners.remove(progress.cid);
                    } else {
                        observer.onSendProgress(new SendProgress((progress)));
                    }
                }
            }
        }
    };

    /**
     * Reads the message service from ImManager on each call. If the service is null, nothing is
     * attached and registered stays false, so the next addListener or addBatchListener retries.
     */
    private synchronized void registerAIMListener() {
        if(!registered) {
            AIMMsgService aimMsgService = ImManager.getInstance().serviceHolder.msgService;
            if(aimMsgService != null) {
                Logger.i("AIMMsgEventDispatcher", "registerAIMListener");
                registered = true;
                aimMsgService.AddMsgListener(msgListener);
                aimMsgService.AddMsgChangeListener(msgChangeListener);
            } else {
                Logger.e("AIMMsgEventDispatcher", "registerAIMListener error: aimMsgService is null.");
            }
        }
    }

    private synchronized void unregisterAIMListener() {
        // Detaches only when both listener sets are empty; otherwise the remaining listeners keep
        // receiving events.
        if(listeners.isEmpty() && batchListeners.isEmpty()) {
            if (registered) {
                registered = false;
                AIMMsgService aimMsgService = ImManager.getInstance().serviceHolder.msgService;
                if (aimMsgService != null) {
                    Logger.i("AIMMsgEventDispatcher", "unregisterAIMListener");
                    aimMsgService.RemoveMsgListener(msgListener);
                    aimMsgService.RemoveMsgChangeListener(msgChangeListener);
                } else {
                    Logger.w("AIMMsgEventDispatcher", "unregisterAIMListener error: aimMsgService is null.");
                }
            }
        }
    }

    private void notifyBatchListeners(List<ChatMessage> messages) {
        // The same list instance is delivered to every batch listener. Null or empty lists are
        // dropped, so listeners never receive an empty batch.
        if(batchListeners != null && messages != null && !messages.isEmpty()) {
            for (MessageBatchListener batchListener : batchListeners) {
                if (batchListener != null) {
                    batchListener.onBatch(messages);
                }
            }
        }
    }

    /**
     * Groups raw messages by conversation id and records each local-to-remote id pair. It then
     * converts each group once with that observer's extras and calls the callback chosen by type.
     * When no per-conversation observer is registered, nothing happens, not even the id recording.
     */
    private void handleMessages(ArrayList<AIMMessage> rawMessages, int type) {

        IdCollector collector = new IdCollector();

        if (!listeners.isEmpty()) {
            if (rawMessages != null) {

                HashMap<String, List<AIMMessage>> messageMap = new HashMap<>();

                // For example, m1 and m3 in c1 and m2 in c2 yield the groups c1:[m1, m3] and
                // c2:[m2], so each observer gets one call with its own messages in arrival order.
                for (AIMMessage msg : rawMessages) {
                    String conversationId = msg.getCid();
                    List<AIMMessage> messages = messageMap.get(conversationId);
                    if (messages == null) {
                        messages = new ArrayList<>();
                        messageMap.put(conversationId, messages);
                    }

                    messages.add(msg);
                    messageIds.put(msg.localid, msg.mid);

                    collector.add(msg.localid);
                }

                for (HashMap.Entry<String, List<AIMMessage>> entry : messageMap.entrySet()) {
                    String id = entry.getKey();
                    WeakReference<MessageObserver> reference = listeners.get(id);
                    // Groups for conversations without an observer are skipped, and an observer
                    // that was garbage-collected has its entry removed instead of being notified.
                    if (reference != null) {
                        MessageObserver observer = reference.get();
                        if (observer == null) {
                            listeners.remove(id);
                        } else {

                            List<AIMMessage> messages = entry.getValue();
                            if (messages != null && !messages.isEmpty()) {
                                // extras is created on the first dispatch and reused, so
                                // MessageConverter.convert sees the same map across calls for this
                                // observer.
                                if (observer.extras == null) {
                                    observer.extras = new ConcurrentHashMap<>();
                                }
                                ArrayList<ChatMessage> imMessages = MessageConverter.convert(observer.extras, messages);
                                switch (type) {
                                    case 1:
                                        observer.onAdded(imMessages);
                                        break;
                                    case 2:
                                        observer.onRemoved(imMessages);
                                        break;
                                    case 3:
                                        observer.onChanged(imMessages);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles added messages only. It drops messages sent by the current user, tags the rest with
     * the bizType of their cached conversation from ImManager, and sends them to batch listeners
     * as one batch. Messages whose conversation is not cached are collected together with their
     * distinct conversation ids and resolved by an asynchronous conversation fetch, which delivers
     * a second batch.
     */
    private void handleConversationMessages(ArrayList<AIMMessage> rawMessages) {
        if (rawMessages != null && !rawMessages.isEmpty()) {
            IdCollector collector = new IdCollector();

            ArrayList<ChatMessage> messages = null;
            ArrayList<AIMMessage> rawMessagesWithoutBizType = null;
            HashSet<String> conversationIdsWithoutBizType = null;
            for (AIMMessage message : rawMessages) {
                // A message counts as self-sent only when its sender uid is non-empty and equals
                // UserInfo.currentUid; a message with no sender uid is treated as someone else's.
                boolean isMySelf = message != null && message.sender != null && (!TextUtils.isEmpty(message.sender.uid)) && message.sender.uid.equals(UserInfo.currentUid);
                if (!isMySelf) {
                    Conversation conversation  = ImManager.getInstance().getConversation(message.cid);
                    if (conversation != null) {
                        if(messages == null) {
                            messages = new ArrayList<>();
                        }
                        ChatMessage chatMessage = new ChatMessage(message);
                        chatMessage.bizType = conversation.bizType;
                        messages.add(chatMessage);

                        collector.add(chatMessage.messageId);

                    } else {

                        if(rawMessagesWithoutBizType == null) {
                            rawMessagesWithoutBizType = new ArrayList<>();
                        }

                        rawMessagesWithoutBizType.add(message);

                        if(conversationIdsWithoutBizType == null) {
                            conversationIdsWithoutBizType = new HashSet<>();
                        }

                        // The set removes duplicate conversations. For example, three uncached
                        // messages in c1 and one in c2 request only [c1, c2].
                        conversationIdsWithoutBizType.add(message.cid);
                    }
                }
            }

            // Messages from cached conversations are delivered before the fetch starts. One event
            // can therefore reach listeners in two batches, out of arrival order: [m1 uncached, m2
            // cached] delivers m2 first.
            notifyBatchListeners(messages);

            if(rawMessagesWithoutBizType != null && !rawMessagesWithoutBizType.isEmpty()
                    && conversationIdsWithoutBizType != null && !conversationIdsWithoutBizType.isEmpty()) {

                AIMConvService convService = ImManager.getInstance().serviceHolder.convService;
                // If the conversation service is null, uncached messages are not passed to batch
                // listeners.
                if(convService != null) {
                    // Copied to a final local so the anonymous listener can capture it.
                    final List<AIMMessage> pendingMessages = rawMessagesWithoutBizType;
                    convService.GetConversations(new ArrayList<>(conversationIdsWithoutBizType),
                            new AIMConvGetConvListener() {
                                @Override
                                public final void OnSuccess(ArrayList<AIMConversation> conversations) {

                                    List<ChatMessage> messageList = new ArrayList<>();
                                    IdCollector collector = new IdCollector();

                                    // Matches each pending message against the returned
                                    // conversations by cid. A message whose conversation was not
                                    // returned is dropped, and the others keep their original
                                    // order.
                                    for (AIMMessage message : pendingMessages) {
                                        for(AIMConversation conversation : conversations) {
                                            if(message.cid.equals(conversation.cid)) {
                                                ChatMessage chatMessage = new ChatMessage(message);
                                                chatMessage.bizType = conversation.getBizType();
                                                messageList.add(chatMessage);
                                                collector.add(chatMessage.messageId);
                                            }
                                        }
                                    }

                                    notifyBatchListeners(messageList);
                                }

                                @Override
                                public final void OnFailure(AIMError error) {
                                    // On failure the pending messages are not delivered; only an
                                    // error is logged.
                                    Logger.e("AIMMsgEventDispatcher", "handleWithoutBizTypeMessageList fail: " + error.toString());
                                }
                            });
                }
            }
        }
    }
}
