// Stand-in for the IM SDK's account id helper.
package com.alibaba.mobileim.channel.util;

public class AccountUtils {

    /** Long ids (and conversation ids) here are a five-character prefix before the user id. */
    public static final String[] PREFIXES = {"user_", "shop_", "tribe"};

    /** The id without its prefix; an id with none is returned as it is. */
    public static String getShortUserID(String longId) {
        if (longId == null) {
            return null;
        }
        for (String prefix : PREFIXES) {
            if (longId.length() > prefix.length() && longId.startsWith(prefix)) {
                return longId.substring(prefix.length());
            }
        }
        return longId;
    }
}
