// Stand-in for the IM SDK's contact service: the blacklist and profiles from the app's provider.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The blacklist must be enabled before it is used; a blacklisted contact's chat refuses messages.
 * Callbacks run on the calling thread.
 */
public class IYWContactService {

    private static boolean blackListEnabled;
    private static final Set<String> blackList = new HashSet<>();

    protected IYWContactService() {
    }

    public static synchronized void enableBlackList() {
        blackListEnabled = true;
    }

    /** Whether the user is blacklisted (the blacklist is shared by all app keys here). */
    public static synchronized boolean isBlack(String userId) {
        return blackListEnabled && blackList.contains(userId);
    }

    public boolean isBlackContact(String userId, String appKey) {
        return isBlack(userId);
    }

    public void addBlackContact(String userId, String appKey, IWxCallback callback) {
        changeBlackList(userId, true, callback);
    }

    public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
        changeBlackList(userId, false, callback);
    }

    private static void changeBlackList(String userId, boolean add, IWxCallback callback) {
        boolean done;
        synchronized (IYWContactService.class) {
            done = blackListEnabled && userId != null;
            if (done) {
                if (add) {
                    blackList.add(userId);
                } else {
                    blackList.remove(userId);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onSuccess(userId);
        } else {
            callback.onError(1, "the blacklist is not enabled");
        }
    }

    /** The profile the app's profile callback gives, or null. */
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        IYWCrossContactProfileCallback provider = YWIMKit.getContactProfileCallback();
        return provider == null || userId == null ? null : provider.onFetchContactInfo(userId, appKey);
    }

    /**
     * Reads the profiles again from the app's profile callback, hands each to its
     * updateContactInfo, puts them on the one-to-one conversations and answers with the list.
     */
    public void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback) {
        List<Contact> contacts = new ArrayList<>();
        IYWCrossContactProfileCallback provider = YWIMKit.getContactProfileCallback();
        for (String userId : userIds) {
            IYWContact profile = getContactProfileInfo(userId, appKey);
            if (profile == null) {
                continue;
            }
            Contact contact = new Contact(userId, appKey);
            contact.setProfile(profile.getShowName(), profile.getAvatarPath());
            contacts.add(contact);
            provider.updateContactInfo(contact);
            for (YWConversation conversation : IYWConversationService.getInstance().getConversations()) {
                if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
                    IYWContact old = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
                    if (userId.equals(old.getUserId()) && old instanceof Contact) {
                        ((Contact) old).setProfile(profile.getShowName(), profile.getAvatarPath());
                    }
                }
            }
        }
        notifyContactProfileUpdate();
        if (callback != null) {
            callback.onSuccess(contacts);
        }
    }

    /** Profiles changed: conversation screens are told to draw again. */
    public void notifyContactProfileUpdate() {
        IYWConversationService.getInstance().notifyListeners();
    }
}
