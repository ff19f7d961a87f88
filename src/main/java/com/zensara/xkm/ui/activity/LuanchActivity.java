/*
 * Shows a full-screen opening image that scales up to 1.2 times over two seconds, then routes the
 * user after a two-second delay. If an access token, user id and phone are all stored, it
 * initializes the database for that phone, broadcasts an IM login action and opens the main
 * screen. Otherwise the first launch goes to SplashActivity and later launches go to the login
 * screen. The pending route is removed in onDestroy, so it can't fire after the activity is gone.
 */
package com.zensara.xkm.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

public class LuanchActivity extends Activity {

    private Handler mHandler;
    private Runnable mLaunchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //fullscreen & judge the activity is fresh starting
        super.onCreate(savedInstanceState);
        int flags = getIntent().getFlags();
        // When the launcher brings an already running task to the front, the activity finishes at
        // once. The existing task then shows without replaying the opening image.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            ///setup the fullscreen
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //load the launch image
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.opening);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            setContentView(imageView);
            //set the animation for the lanuchimage
            float v = 1.2f;
            ObjectAnimator scaleImgX = ObjectAnimator.ofFloat(imageView, "scaleX",
                    1.00f, v);
            ObjectAnimator scaleImgY = ObjectAnimator.ofFloat(imageView, "scaleY",
                    1.00f, v);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scaleImgX).with(scaleImgY);
            animSet.setDuration(2000);
            animSet.start();

            //goto the main page&finish onlu page
            mHandler = new Handler();
            // The runnable is kept in a field so onDestroy can remove exactly this callback.
            mHandler.postDelayed(mLaunchRunnable = new Runnable() {
                @Override
                public void run() {

                    String userId=SharedPrefenceUtil.getString("userId",null);
                    String access_token=SharedPrefenceUtil.getString("access_token",null);
                    String userPhone=SharedPrefenceUtil.getString("user_phone",null);

                    LogUtil.i("LuanchActivity",userId+","+userPhone);
                    Intent intent = new Intent();
                    // All three stored values must be non-null to skip login.
                    if (access_token!=null&&userId!=null&&userPhone!=null){

                        if (userPhone!=null){
                            XKMApplication xkmApplication=(XKMApplication)getApplicationContext();
                            xkmApplication.initActiveAndroid(userPhone);//初始化sql
                        }

                        Intent intent1=new Intent();
                        intent1.setAction("xkm.openIM.login");
                        // The IM login broadcast is sent before the main screen starts.
                        sendBroadcast(intent1);//登录IM
                        intent.setClass(LuanchActivity.this, XkmMainActivity.class);
                    }else{
                        GuidanceShowManager showManager = GuidanceShowManager.getInstance(LuanchActivity.this);
                        boolean value = showManager.isFirstIn();
                        // The first-launch flag is cleared as soon as it is read, so
                        // SplashActivity is chosen only once.
                        if (value) {
                            showManager.setFirstInOut();
                            intent.setClass(LuanchActivity.this, SplashActivity.class);
                        } else {
                            intent.setClass(LuanchActivity.this, LoginNewActivity.class);
                        }
                    }
                    // 跳转
                    startActivity(intent);
                    // Finishing here keeps the back button from returning to the opening image.
                    LuanchActivity.this.finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler stays null when the activity finished early in the brought-to-front branch.
        if (mHandler != null) {
            mHandler.removeCallbacks(mLaunchRunnable);
        }
    }
}
