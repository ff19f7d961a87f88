// Stand-in for the IM SDK's conversation service: the conversations of this process, in memory.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.conversation.ShopConversation;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversations are made on first use and keyed by id: "user_" + user id (one-to-one), "shop_" +
 * account (customer service), "tribe" + tribe id. Listeners hear of every change on the main
 * thread.
 */
public class IYWConversationService {

    private static final IYWConversationService INSTANCE = new IYWConversationService();

    private final Map<String, YWConversation> conversations = new LinkedHashMap<>();
    private final List<IYWConversationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static IYWConversationService getInstance() {
        return INSTANCE;
    }

    public YWConversation getConversationByUserId(String userId, String appKey) {
        return getOrCreate("user_" + userId, appKey);
    }

    public YWConversation getTribeConversation(long tribeId) {
        return getOrCreate("tribe" + tribeId, null);
    }

    public YWConversation getShopConversation(String account, String appKey) {
        return getOrCreate("shop_" + account, appKey);
    }

    /** The conversation with this id (see the class comment), made if it is new. */
    public YWConversation getConversationById(String conversationId, String appKey) {
        return getOrCreate(conversationId, appKey);
    }

    private YWConversation getOrCreate(String id, String appKey) {
        YWConversation conversation;
        synchronized (this) {
            conversation = conversations.get(id);
            if (conversation != null) {
                return conversation;
            }
            String shortId = AccountUtils.getShortUserID(id);
            if (id.startsWith("tribe")) {
                conversation = new TribeConversation(id, Long.parseLong(shortId));
            } else if (id.startsWith("shop_")) {
                conversation = new ShopConversation(id, new YWP2PConversationBody(new Contact(shortId, appKey)));
            } else {
                conversation = new P2PConversation(id, new YWP2PConversationBody(new Contact(shortId, appKey)));
            }
            conversations.put(id, conversation);
        }
        notifyListeners();
        return conversation;
    }

    /** Every conversation, in the order they were made. */
    public synchronized List<YWConversation> getConversations() {
        return new ArrayList<>(conversations.values());
    }

    public void setTopConversation(YWConversation conversation) {
        if (conversation != null) {
            conversation.setTop(true);
            notifyListeners();
        }
    }

    public void removeTopConversation(YWConversation conversation) {
        if (conversation != null) {
            conversation.setTop(false);
            notifyListeners();
        }
    }

    public void deleteConversation(YWConversation conversation) {
        if (conversation == null) {
            return;
        }
        synchronized (this) {
            conversations.remove(conversation.getConversationId());
        }
        notifyListeners();
    }

    public void deleteAllConversation() {
        synchronized (this) {
            conversations.clear();
        }
        notifyListeners();
    }

    public synchronized void addConversationListener(IYWConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeConversationListener(IYWConversationListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener, on the main thread, that conversations changed. */
    public void notifyListeners() {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<IYWConversationListener> copy;
                synchronized (IYWConversationService.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (IYWConversationListener listener : copy) {
                    listener.onItemUpdated();
                }
            }
        });
    }
}
