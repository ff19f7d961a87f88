/*
 * Builds and shows a ShareSDK one-key share for app content and records completed shares. Each
 * getInstance call makes a new manager and initialises ShareSDK with the given context. showShare
 * fills an OnekeyShare from a ShareEntity, overrides the content for the Wechat and short message
 * platforms, and registers this object as the result listener. When the entity has no image URL,
 * its drawable is copied to a temporary JPEG whose path is kept in externalPath, and each share
 * result callback deletes that file.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.ShareEntity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class ShareManager implements PlatformActionListener {

    private Context context;
    /**
     * Path of the temporary image from the latest copy in showShare, or null; the result callbacks
     * delete the file it names.
     */
    private String externalPath;

    private ShareManager(Context context) {
        //初始化
       ShareSDK.initSDK(context);
       this.context = context;
    }

    public static ShareManager getInstance(Context context) {
        return new ShareManager(context);
    }

    /**
     * Shares the app's fixed introduction with its logo, without the content editor. The entity
     * has no image URL, so the logo is first copied to external storage.
     */
    public void showShare(OnekeyShareTheme shareTheme) {
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle("“小科秘”科室移动管理");
        shareEntity.setText("具备科室公告；移动审批；移动排/改班；患者、病床管理；病情记录、会诊；医患沟通等多种功能");
        shareEntity.setTitleUrl("https://www.app.example/doctors/indexMain.html");
        shareEntity.setImageResId(R.drawable.logo_share);
        showShare(shareEntity, false,shareTheme,null);
    }

    /**
     * @param platformToShare 指定的分享平台，为null时显示平台列表
     */
    public void showShare(ShareEntity shareEntity, boolean showContentEdit,OnekeyShareTheme shareTheme, @Nullable String platformToShare) {


        OnekeyShare oks = new OnekeyShare();
        //不显示编辑页面时直接分享
        oks.setSilent(!showContentEdit);

        /**指定平台时直接分享到该平台*/
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        //设置风格
        oks.setTheme(shareTheme);

//设置为Dialog分享
        oks.setDialogMode();

        oks.setAddress(shareEntity.getAddress());

        // title标题
        oks.setTitle(shareEntity.getTitle());

        // titleUrl标题链接
        oks.setTitleUrl(shareEntity.getTitleUrl());

        // text是分享文本
        oks.setText(shareEntity.getText());

        // 有图片地址时使用该地址，否则把图片资源复制到本地再分享
        String imageUrl = shareEntity.getImageUrl();
        // The image source depends on both fields. A URL with a nonzero resource id is sent as a
        // remote URL, and a URL with resource id 0 is used as a local file path. With no URL the
        // resource is copied out; if storage is not mounted the path is null, nothing is copied
        // and no image is set.
        if (imageUrl != null) {
            if (shareEntity.getImageResId() != 0) {
                oks.setImageUrl(imageUrl);
            } else {
                oks.setImagePath(imageUrl);
            }
        } else {
            externalPath = getExternalPath(null);
            if (copyResourceToSDCard(context, shareEntity.getImageResId(), externalPath)) {
                oks.setImagePath(externalPath);//确保SDcard下面存在此张图片
            }

        }


        // url分享链接
        oks.setUrl(shareEntity.getUrl());

        // site是分享此内容的网站名称
        oks.setSite(shareEntity.getSite());

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareEntity.getSiteUrl());

        oks.setShareFromQQAuthSupport(false);
// 分享结果回调
        oks.setCallback(this);
// 定制不同平台的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Wechat always gets the fixed page link, title and text, whatever the entity
                // holds. Short messages get a fixed invitation text, with the music URL and image
                // path cleared.
                if (platform.getName().equals(Wechat.NAME)) {
                    //分享网页
                    paramsToShare.setUrl("https://www.app.example/doctors/indexMain.html");
                    paramsToShare.setShareType(4);
                    paramsToShare.setTitle("“小科秘”科室移动管理");
                    paramsToShare.setText("具备科室公告；移动审批；移动排/改班；患者、病床管理；病情记录、会诊；医患沟通等多种功能");

                } else if (platform.getName().equals(ShortMessage.NAME)) {
                    //短信自定义内容
                    paramsToShare.setText("我注册了科室移动管理助手【小科秘】。可以用Ta病房管理、病情互通、智能排班、移动审批、院中宣教、院后随访...您可以点击www.app.example/doctors/indexMain.html了解更多");
                    paramsToShare.setMusicUrl("");
                    paramsToShare.setImagePath("");
                }


            }
        });


        oks.show(context);
    }

    /**
     * Decodes the resource and writes it as a JPEG at quality 90. Returns false for a null path or
     * a file that cannot be opened, otherwise the result of compress. Once a path is given, the
     * bitmap is recycled in every case.
     */
    public boolean copyResourceToSDCard(Context context, int resId, String filePath) {
        boolean success = false;
        if (filePath != null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream(filePath);
                success = bm.compress(Bitmap.CompressFormat.JPEG, 90, fs);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fs != null) {
                        fs.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bm.recycle();
            }
        }
        return success;
    }

    /**
     * Builds a path in an "xkm" folder under the public Pictures directory, creating the folder if
     * missing, with a random UUID name when fileName is null. Returns null when external storage
     * is not mounted. It only builds the path; copyResourceToSDCard writes the file.
     */
    private String getExternalPath(String fileName) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File appDir = new File(sdcard, "xkm");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            fileName = null == fileName ? UUID.randomUUID().toString() : fileName;
            File file = new File(appDir, fileName);
            path = file.getAbsolutePath();
        } else {
            path = null;
        }
        return path;

    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Deletes the temporary image first, then logs an "xkm_share" event with the platform and
        // the user's stored name, department and phone. When a value is missing, name becomes
        // null, department an empty string and phone "no".
        deleteFile();
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("platform",platform.getName());
        map.put("name", SharedPrefenceUtil.getString("name",null));
        map.put("departId",SharedPrefenceUtil.getString("departId",""));
        map.put("phone",SharedPrefenceUtil.getString("user_phone","no"));
        MobclickAgent.onEvent(context,"xkm_share", map);

        LogUtil.i("ShareManager, callBack", "onComplete: " + platform.getName() + ", " + i + ",\n " + JSONUtil.toJson(hashMap));
    }

    /**
     * Does nothing when no temporary image was made or the file is already gone.
     */
    private void deleteFile() {
        if (externalPath != null) {
            File file = new File(externalPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        deleteFile();
        LogUtil.i("ShareManager, callBack", "onError: " + platform.getName() + ", " + i + ", " + throwable.getLocalizedMessage());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        deleteFile();
        LogUtil.i("ShareManager, callBack", "onCancel: " + platform.getName() + ", " + i);
    }


    /**
     * 跳转到短信编辑，发送邀请
     * @param mobile 被分享者的手机号码
     */
    public void sendToSms(String mobile){
        // Opens the system SMS composer addressed to mobile, with the invitation text filled in; a
        // null number opens nothing.
        if (mobile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", mobile);
            intent.putExtra("sms_body", "我注册了科室移动管理助手【小科秘】。可以用Ta病房管理、病情互通、智能排班、移动审批、院中宣教、院后随访...您可以点击www.app.example/doctors/indexMain.html了解更多");
            intent.setType("vnd.android-dir/mms-sms");
            context.startActivity(intent);
        }
    }
}
