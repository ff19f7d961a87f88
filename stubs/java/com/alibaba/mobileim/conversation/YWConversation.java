// Stand-in for the IM SDK's conversation: its messages and top flag, in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;

import java.util.ArrayList;
import java.util.List;

public abstract class YWConversation {

    private final String conversationId;
    private final YWConversationType type;
    private final YWConversationBody body;
    private final List<YWMessage> messages = new ArrayList<>();
    private boolean top;

    protected YWConversation(String conversationId, YWConversationType type, YWConversationBody body) {
        this.conversationId = conversationId;
        this.type = type;
        this.body = body;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public YWConversationBody getConversationBody() {
        return body;
    }

    public synchronized YWMessage getLastestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String getLatestContent() {
        YWMessage message = getLastestMessage();
        return message == null || message.getContent() == null ? "" : message.getContent();
    }

    public long getLatestTimeInMillisecond() {
        YWMessage message = getLastestMessage();
        return message == null ? 0 : message.getTimeInMillisecond();
    }

    /** Only this user writes here, so nothing is ever unread and no message mentions the user. */
    public int getUnreadCount() {
        // The SDK's conversation counts received messages that are not yet read; this stub gives 0
        // for every conversation.
        return 0;
    }

    public boolean hasUnreadAtMsg() {
        return false;
    }

    public synchronized boolean isTop() {
        return top;
    }

    synchronized void setTop(boolean top) {
        this.top = top;
    }

    public IYWMessageLoader getMessageLoader() {
        return new IYWMessageLoader() {
            @Override
            public List<YWMessage> getMessages() {
                synchronized (YWConversation.this) {
                    return new ArrayList<>(messages);
                }
            }

            @Override
            public void deleteAllMessage() {
                synchronized (YWConversation.this) {
                    messages.clear();
                }
                IYWConversationService.getInstance().notifyListeners();
            }
        };
    }

    /**
     * Sending needs a login. A text goes out as the logged-in user's (a local system message has no
     * author); a one-to-one chat with a blacklisted contact refuses it. The callback gets the
     * message on the calling thread.
     */
    public IYWMessageSender getMessageSender() {
        return new IYWMessageSender() {
            @Override
            public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
                // The timeout is never read and onProgress is never called: the message is stored
                // in memory at once, where the SDK sends it over the network and reports through
                // the callback when that ends.
                String user = IYWLoginService.getInstance().getLoginUserId();
                if (message == null) {
                    fail(callback, 2, "no message");
                    return;
                }
                if (user == null && message.getSubType() != YWMessage.SUB_TYPE_LOCAL_SYSTEM) {
                    fail(callback, 1, "not logged in");
                    return;
                }
                if (body instanceof YWP2PConversationBody && message.getSubType() != YWMessage.SUB_TYPE_LOCAL_SYSTEM) {
                    YWP2PConversationBody p2p = (YWP2PConversationBody) body;
                    if (IYWContactService.isBlack(p2p.getContact().getUserId())) {
                        fail(callback, 3, "the contact is in the blacklist");
                        return;
                    }
                }
                synchronized (YWConversation.this) {
                    message.setSent(message.getSubType() == YWMessage.SUB_TYPE_LOCAL_SYSTEM ? null : user,
                            System.currentTimeMillis());
                    messages.add(message);
                }
                IYWConversationService.getInstance().notifyListeners();
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        };
    }

    private static void fail(IWxCallback callback, int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }
}
