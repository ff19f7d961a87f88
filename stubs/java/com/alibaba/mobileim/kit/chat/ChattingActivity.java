// Stand-in for the IM kit's chat screen: one plain activity that hosts ChattingFragment.
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Started by the YWIMKit chat intents, which name the conversation in its extras. */
public class ChattingActivity extends FragmentActivity {

    public static final String EXTRA_CONVERSATION_ID = "yw_conversation_id";
    public static final String EXTRA_APP_KEY = "yw_app_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChattingFragment fragment = ChattingFragment.newInstance(
                    getIntent().getStringExtra(EXTRA_CONVERSATION_ID), getIntent().getStringExtra(EXTRA_APP_KEY));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
