// Stand-in for the Alibaba media SDK string helper.
package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

public class StringUtils {

    /** A random UUID without dashes. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
