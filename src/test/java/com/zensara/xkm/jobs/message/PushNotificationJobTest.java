/*
 * Robolectric tests for pushes that raise system notifications. Each test reads the PendingIntent
 * inside a notification to see which screen a tap would open. A DEPARTMENT push carries only a
 * time, so the app fetches the notice before it notifies. A WORKPLAN push carries its content and
 * gets its own notification id. The second test floods queued notice pushes and expects a single
 * notification.
 */
package com.zensara.xkm.jobs.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.zensara.xkm.ui.activity.DeptNoticeDetailActivity;
import com.zensara.xkm.ui.activity.NurseJobPlanActivity;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: pushes become notifications that open their target. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest extends MessageJobSupport {

    /**
     * Returns the intent saved inside the notification's content PendingIntent, which is what a
     * tap on the notification would start.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushedNoticeAndAPushedRosterEachRaiseANotificationThatOpensThem() throws Exception {
        LoginerInfoVo me = manager("13080000021", "吴主任");
        String departId = me.getDepart().get(0).getId();
        String colleague = colleague(me, "郑医生", "13080000022", 33);
        DepartMentNoticesVo body = new DepartMentNoticesVo();
        body.title = "科室聚餐";
        String id = send(colleague, NoticeType.DEPARTMENT, body, false, me.getUserId());

        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        push("DEPARTMENT", "{\"time\":" + System.currentTimeMillis() + "}");
        // The notice has to be fetched before it can be notified, so the test polls instead of
        // asserting at once.
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getNotification(1);
        assertEquals("有新的科室公告", shadowOf(n).getContentTitle().toString());
        Intent detail = opens(n);
        assertEquals(DeptNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is given the server id that send returned for the notice.
        assertEquals(id, detail.getStringExtra("noticesId"));

        push("WORKPLAN", "{\"id\":\"wp_13080000021\",\"type\":\"WORKPLAN\",\"from\":\"" + departId + "\",\"time\":3,"
                + "\"message\":{\"title\":\"新排班[2026.12.14~2026.12.20]\"}}");
        // Notifications are kept by kind: the roster one stands beside the notice one.
        Intent plan = opens(notifications.getNotification(11));
        assertEquals(NurseJobPlanActivity.class.getName(), plan.getComponent().getClassName());
        // The expected "monday" extra is the first day of the bracketed range in the title, with
        // its dots removed.
        assertEquals("20261214", plan.getStringExtra("monday"));
    }

    @Test
    public void noticePushesLeftQueuedPastTheFetchedTimelineAreDroppedWithoutCrashing() throws Exception {
        LoginerInfoVo me = manager("13080000023", "冯主任");
        String colleague = colleague(me, "陈医生", "13080000024", 33);
        DepartMentNoticesVo body = new DepartMentNoticesVo();
        body.title = "病例讨论";
        String id = send(colleague, NoticeType.DEPARTMENT, body, false, me.getUserId());

        // Three pushes arrive before the first fetch answers; the fetch moves the department
        // timeline past their times, so two of them are left queued with stale times.
        long sent = System.currentTimeMillis() - 3000;
        for (int i = 0; i < 3; i++) {
            // These are broadcast directly, without idling the looper between them, so all three
            // pushes are queued before any of them is handled.
            app().sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).putExtra("title", "DEPARTMENT")
                    .putExtra("content", "{\"time\":" + (sent + i) + "}"));
        }
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Three pushes still give exactly one notification, and it opens the one stored notice.
        waitFor(() -> notifications.size() == 1);
        assertEquals(id, opens(notifications.getNotification(1)).getStringExtra("noticesId"));
    }
}
