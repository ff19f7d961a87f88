package com.zensara.xkm.jobs.message;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.mobileim.kit.chat.ChattingActivity;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.vo.LoginerInfoVo;

import static org.robolectric.Shadows.shadowOf;

/** The message area's shared steps: a signed-in manager, the IM, and pushes from the push cloud. */
abstract class MessageJobSupport extends AppTestSupport {

    /** Signed in as a department manager, with the departments cached as the login screen does. */
    static LoginerInfoVo manager(String phone, String name) throws Exception {
        LoginerInfoVo me = loggedIn(phone, name);
        SimpleCacheManager.getInstance(app()).putUserDepartments(me.getUserId(), me.getDepart());
        return me;
    }

    /** Logs into the IM with the stored account, as the login screen's broadcast does. */
    static void imLogin() {
        app().sendBroadcast(new Intent("xkm.openIM.login"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of a type under a view, depth first. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types a line into the IM chat screen and sends it. */
    static void say(ChattingActivity chat, String text) {
        View root = chat.findViewById(android.R.id.content);
        first(root, EditText.class).setText(text);
        first(root, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message from the push cloud (title = notice type, content = its JSON). */
    static void push(String type, String content) {
        app().sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).putExtra("title", type).putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
