/*
 * Keeps the in-memory conversations in two views, an ordered list and a map keyed by conversation
 * id, and keeps them in step. addConversations inserts or replaces whole Conversation objects and
 * reports which ids were new. applyConversationChanges patches one field group on cached entries,
 * chosen by the change type, and hands uncached SDK conversations back to the caller. Both methods
 * re-sort the list with ConversationSorter after their changes, and clear empties both views.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.ark.AIMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ConversationCache {

    // conversation cache data
    public List<Conversation> conversations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the same objects as the list. Every add or replace updates both views, so a lookup by
     * id and a walk in display order agree.
     */
    public ConcurrentHashMap<String, Conversation> conversationsById = new ConcurrentHashMap<>();

    /**
     * add conversation to local cache, returns the conversations that were not cached before
     */
    public final synchronized List<Conversation> addConversations(List<Conversation> convs) {
        // Only conversations whose id was not cached before this call are collected here.
        List<Conversation> newConversations = new ArrayList<>();
        if (convs != null) {
            for (Conversation conv : convs) {
                // Null entries and entries with a null or empty id are skipped without being
                // cached.
                if (conv != null && !TextUtils.isEmpty(conv.conversationId)) {
                    String id = conv.conversationId;
                    // A duplicate id replaces the cached object: the old instance is removed from
                    // both views and the incoming one is added, but it is not reported as new. For
                    // example, with [a] cached, adding [a, b] returns only b.
                    if (conversationsById.containsKey(id)) {
                        Conversation old = conversationsById.remove(id);
                        conversations.remove(old);
                    } else {
                        newConversations.add(conv);
                    }
                    conversationsById.put(id, conv);
                    conversations.add(conv);
                }
            }
            // Sorting runs once after the whole batch, even when no entry was accepted; a null
            // input list skips it and returns an empty list.
            ConversationSorter.sort(conversations);
        }
        return newConversations;
    }

    /**
     * apply conversation data changes; conversations missing from the cache are added to lackBizTypeCids
     */
    public final List<Conversation> applyConversationChanges(List<AIMConversation> changes,
                                                             List<AIMConversation> lackBizTypeCids,
                                                             ConversationChangeType changeType,
                                                             @NonNull IdCollector collector) {
        // A null or empty change list returns null rather than an empty list, so callers must
        // check for null.
        if (changes != null && !changes.isEmpty()) {

            List<Conversation> diff = new ArrayList<>();
            for (AIMConversation raw : changes) {
                String id = raw.cid;
                Conversation exist = conversationsById.get(id);
                // Only cached conversations are patched in place, so the returned diff holds the
                // same mutable objects as the cache.
                if (exist != null) {
                    // Each patched conversation's id is passed to the caller's collector.
                    collector.add(id);
                    // Every known change type updates modifyTime and then the one field group it
                    // names. An unrecognised type still adds the conversation to the diff,
                    // unmodified.
                    switch (changeType) {
                        case TYPE_DRAFT_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.draft = raw.draft;
                            break;
                        case TYPE_TOP_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.topRank = raw.topRank;
                            break;
                        case TYPE_NOTIFICATION_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.muteNotification = raw.muteNotification;
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.extension = raw.extension;
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.redPoint = raw.redPoint;
                            break;
                        case TYPE_BIZ_TYPE_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            exist.bizType = raw.bizType;
                            break;
                        case TYPE_LAST_MESSAGE_CHANGED:
                            exist.modifyTime = raw.modifyTime;
                            // A last message without a local id is treated as absent and clears
                            // lastMessage instead of building a ChatMessage.
                            if (raw.lastMsg != null && !TextUtils.isEmpty(raw.lastMsg.localid)) {
                                exist.lastMessage = new ChatMessage(raw.lastMsg);
                            } else {
                                exist.lastMessage = null;
                            }
                            break;
                        default:
                            break;
                    }
                    diff.add(exist);
                } else {
                    // Conversations not in the cache are appended to the caller-supplied list and
                    // are not added to the cache here.
                    lackBizTypeCids.add(raw);
                }
            }
            // The list is re-sorted once per call after all patches, even when every change was
            // for an uncached conversation.
            ConversationSorter.sort(conversations);
            return diff;
        }
        return null;
    }

    /**
     * clear local conversation cache
     */
    public final void clear() {
        // Both views are emptied, so later lookups by id and walks of the list agree.
        conversations.clear();
        conversationsById.clear();
    }
}
