/*
 * Shows the About screen and routes its clicks. Back closes the screen, the info entry opens
 * AppWebViewActivity with a type extra of 4, the feedback entry opens an IM chat with a fixed
 * service contact, and the update row starts a version check.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.umeng.update.UpdateResponse;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.util.CheckVersionTask;

/**
 * 关于我的
 */
public class AboutMeActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private UpdateResponse updateResponse;
    private TextView tvNew;
    private TextView tvVersionCode;
    private boolean updatable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_new).setOnClickListener(this);
        findViewById(R.id.tv_info).setOnClickListener(this);
        findViewById(R.id.tv_feed).setOnClickListener(this);
        tvNew = (TextView) findViewById(R.id.tv_new);
        tvVersionCode = (TextView) findViewById(R.id.tv_version_code);

    }


    @Override
    public void onClick(View v) {
        // Only the four views given this listener in onCreate reach this switch, and any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_info: {
                Intent intent = new Intent(this, AppWebViewActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            }
            case R.id.tv_feed: {
                String userId = "小科秘";
                EServiceContact contact = new EServiceContact(userId, 0);
                // The chat intent comes from the application-wide IM kit, so that kit must already
                // exist when this entry is tapped.
                Intent intent = XKMApplication.getInstance()
                        .getIMKit().getChattingActivityIntent(contact);
                intent.putExtra("service", true);
                startActivity(intent);
                break;
            }
            case R.id.rl_new: {
                // Each tap builds a new CheckVersionTask, which must receive this activity as its
                // context before start is called.
                CheckVersionTask checkVTask = new CheckVersionTask();
                checkVTask.setmContext(this);
                checkVTask.start();
                break;
            }

        }
    }
}
