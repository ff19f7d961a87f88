package com.zensara.xkm.listener;

/**
 * 点击头像临听的回调
 */
public interface OnIconClickListener {
    void onPhoneClick(String phoneNum, String name);

    /**
     * 点击im用户的头像
     * @param imId imID
     * @param name 用户名称
     * @param logon 附加状态
     */
    void onMessageClick(String imId, String name, boolean logon);
}
