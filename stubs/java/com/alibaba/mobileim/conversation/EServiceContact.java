// Stand-in for the IM SDK's customer-service contact.
package com.alibaba.mobileim.conversation;

public class EServiceContact {

    private final String userId;

    /** The group id picks a service group; this stand-in has one. */
    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
