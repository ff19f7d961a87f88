// Stand-in for ShareSDK's OnekeyShare (an outside sharing service, not rebuilt): a platform is chosen, the content customized, and the share reported done (or cancelled) to the callback; nothing is sent.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, ShortMessage.NAME};
    private static final String[] LABELS = {"微信", "短信"};

    private final HashMap<String, Object> content = new HashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * This stub ignores the flag; in ShareSDK's OnekeyShare, silent mode shares without showing
     * the edit page.
     */
    public void setSilent(boolean silent) {
    }

    /** Shares to this platform at once instead of offering the list. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * This stub ignores the theme; the real OnekeyShare uses it to choose its classic or sky-blue
     * layout.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setAddress(String address) {
        content.put("address", address);
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        content.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** Offers the platforms in a dialog (or takes the one set); closing the dialog cancels. */
    public void show(Context context) {
        // This is the stub's own choice: when the context is not an Activity, it skips the list
        // and shares to the first platform.
        if (platform != null || !(context instanceof Activity)) {
            share(platform != null ? platform : PLATFORMS[0]);
            return;
        }
        final boolean[] chosen = {false};
        new AlertDialog.Builder(context)
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = true;
                        share(PLATFORMS[which]);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!chosen[0] && callback != null) {
                            callback.onCancel(new Platform(""), Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }

    /** Reports the customized content as shared to name. */
    private void share(String name) {
        Platform target = new Platform(name);
        Platform.ShareParams params = new Platform.ShareParams(content);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        if (callback != null) {
            callback.onComplete(target, Platform.ACTION_SHARE, params.toMap());
        }
    }
}
