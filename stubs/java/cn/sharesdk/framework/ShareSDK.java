// Stand-in for ShareSDK (an outside sharing service, not rebuilt): nothing to set up, since nothing is sent.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
