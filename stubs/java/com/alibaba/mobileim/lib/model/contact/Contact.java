// Stand-in for the IM SDK's contact model.
package com.alibaba.mobileim.lib.model.contact;

import com.alibaba.mobileim.contact.IYWContact;

public class Contact implements IYWContact {

    private final String userId;
    private final String appKey;
    private String showName;
    private String avatarPath;

    public Contact(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    public void setProfile(String showName, String avatarPath) {
        this.showName = showName;
        this.avatarPath = avatarPath;
    }
}
