/*
 * Robolectric tests that drive the main screen's messages tab from start to finish for a signed-in
 * department manager. Pushes arrive first: one only tells the phone that a department notice is
 * waiting, and others carry the whole message. The tests then check the rows, where a tap leads,
 * long-press deletion and the inline button on request and new-patient rows. openMessages, rows
 * and row find entries by notice type and leave the footer out of the count. The notice DAO
 * confirms read, handled and deleted state on the phone, and the web service confirms changes on
 * the server.
 */
package com.zensara.xkm.jobs.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.ui.activity.AllotDoctorActivity;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23: the work message centre on the main screen's messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobsTest extends MessageJobSupport {

    /**
     * Page 1 is the messages tab. This blocks until at least one real row is loaded, so anything a
     * caller expects to see must be stored before the call, because callers assert exact counts
     * right after.
     */
    private static ListView openMessages(XkmMainActivity main) throws Exception {
        main.showPage(1);
        final ListView list = (ListView) main.findViewById(R.id.notices_center_list);
        // The list fills asynchronously, so reading it straight after showPage could find no
        // adapter or an empty one; rows returns 0 in both cases, which keeps the wait polling.
        waitFor(() -> rows(list) > 0);
        return list;
    }

    /** The list's rows, its "load more" footer aside. */
    private static int rows(ListView list) {
        // The adapter's count includes the footer view, so a list showing two messages with one
        // footer reports 3, and 3 - 1 gives 2; with no adapter yet the result is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Returns the first row position holding the given type, and throws instead of returning -1,
     * so a missing row fails at the lookup with the type in the message.
     */
    private static int row(ListView list, NoticeType type) {
        for (int i = 0; i < rows(list); i++) {
            if (((WorkNoticeCentersVo) list.getAdapter().getItem(i)).getNoticeType() == type) {
                return i;
            }
        }
        throw new AssertionError("no row of " + type);
    }

    @Test
    public void readTheMessageCentreJumpToAnItemAndDeleteAMessage() throws Exception {
        // manager both signs in and caches the departments; the first department's id is the one
        // the jump and system messages are checked against.
        LoginerInfoVo me = manager("13080000001", "王主任");
        String departId = me.getDepart().get(0).getId();
        String colleague = colleague(me, "赵医生", "13080000002", 33);
        // A colleague publishes a department notice; the push cloud tells this phone that one is waiting.
        DepartMentNoticesVo body = new DepartMentNoticesVo();
        body.title = "周五业务学习";
        body.content = "三楼会议室";
        send(colleague, NoticeType.DEPARTMENT, body, false, me.getUserId());
        // This push carries only a time, so the app has to fetch the notice from the server
        // itself.
        push("DEPARTMENT", "{\"time\":" + System.currentTimeMillis() + "}");
        final NoticesDao dao = new NoticesDao();
        // One unread DEPARTMENT entry in the DAO shows that the fetch has finished, so the screen
        // built next can already show it.
        waitFor(() -> dao.queryUnReadNoticeSize("DEPARTMENT") == 1);
        // A system message comes in the push itself.
        push("ATTATION_DOC", "{\"id\":\"att_13080000001\",\"type\":\"ATTATION_DOC\",\"from\":\"Patient_9\",\"departId\":\""
                + departId + "\",\"time\":1,\"message\":{\"title\":\"请求验证\",\"content\":\"患者钱某请求关注您\"}}");

        // The controller is kept so that the same activity can later be paused, stopped and
        // destroyed.
        ActivityController<XkmMainActivity> screen = Robolectric.buildActivity(XkmMainActivity.class).setup();
        XkmMainActivity main = screen.get();
        ListView list = openMessages(main);
        // Two rows: the department notice summary and the pushed system message.
        assertEquals(2, rows(list));
        int dept = row(list, NoticeType.DEPARTMENT);
        TextView content = (TextView) list.getChildAt(dept).findViewById(R.id.notice_content);
        // A department row shows the sender's name, " :" and the notice title; the notice content
        // is not part of the row text.
        assertEquals("赵医生 :周五业务学习", content.getText().toString());

        shadowOf(list).performItemClick(dept);
        // The shadow records activity starts instead of performing them, so the tap's target is
        // read from its queue.
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals(DeptNoticeActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals(departId, jump.getStringExtra("departId"));

        int system = row(list, NoticeType.ATTATION_DOC);
        // Tapping the system row both opens the new-patient screen and marks the stored message
        // read.
        shadowOf(list).performItemClick(system);
        assertEquals(NewPatientActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dao.queryItemById("att_13080000001").isRead());

        // Long press, confirm: the message leaves the list and the phone.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(system), system, system);
        // The long press opens a confirmation dialog, and only its confirm button deletes the
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The row count drops at once, and the DAO lookup returns null, so the message is gone
        // from the list and from local storage.
        assertEquals(1, rows(list));
        assertNull(dao.queryItemById("att_13080000001"));

        // Leaving the main screen stops pushes from reaching the message tab.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("fragment_1");
        // While the screen lives, the messages tab fragment, tagged "fragment_1", is registered as
        // a broadcast callback.
        assertTrue(BroadCastReceiverManager.getInstance().getCallBackCollection().contains(tab));
        // Stepping through pause, stop and destroy in lifecycle order is what removes the
        // registration checked next.
        screen.pause().stop().destroy();
        assertFalse(BroadCastReceiverManager.getInstance().getCallBackCollection().contains(tab));
    }

    @Test
    public void agreeToAColleaguesRequestToJoinAndReassignANewPatientFromTheirMessages() throws Exception {
        LoginerInfoVo me = manager("13080000011", "周主任");
        String departId = me.getDepart().get(0).getId();
        // The request names one user with phone 13080000013; agreeing later must make that phone a
        // member of the department on the server.
        push("INVITED_MEMBERS", "{\"id\":\"inv_13080000011\",\"type\":\"INVITED_MEMBERS\",\"from\":\"Doctor_0\",\"time\":2,"
                + "\"message\":{\"content\":\"孙医生申请加入科室\",\"departId\":\"" + departId + "\",\"user\":{\"doctorId\":\""
                + me.getUserId() + "\",\"departmentId\":\"" + departId
                + "\",\"users\":[{\"name\":\"孙医生\",\"phone\":\"13080000013\",\"type\":33}]}}}");
        // The patientId in this push, Patient_77, is the value later expected as the "data" extra
        // of the allot screen.
        push("ASSIN_DIRECT_DOC", "{\"id\":\"as_13080000011\",\"type\":\"ASSIN_DIRECT_DOC\",\"from\":\"Doctor_0\",\"time\":1,"
                + "\"message\":{\"content\":\"新患者李某已收录给您\",\"patientId\":\"Patient_77\"}}");
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        final ListView list = openMessages(main);

        // Unread, the request shows no button; once read, "同意" appears.
        int request = row(list, NoticeType.INVITED_MEMBERS);
        // Passing a null convertView builds a fresh row, so the button reflects the item's current
        // read state and not a recycled view.
        TextView agree = (TextView) list.getAdapter().getView(request, null, list).findViewById(R.id.work_notice_btn_tv);
        assertEquals(View.GONE, agree.getVisibility());
        shadowOf(list).performItemClick(request);
        agree = (TextView) list.getAdapter().getView(request, null, list).findViewById(R.id.work_notice_btn_tv);
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        final NoticesDao dao = new NoticesDao();
        // The handled state is written asynchronously, so the test polls until the stored
        // opertType becomes 3.
        waitFor(() -> dao.queryItemById("inv_13080000011").getOpertType() == 3);
        assertEquals("已经处理.", ShadowToast.getTextOfLatestToast());
        boolean joined = false;
        // Asks the server for the department's members and ORs a flag once for each member, so the
        // order of the users does not matter.
        for (DeptMembersInfo m : webService().getDeptMembers(departId, 0).execute().body().getUsers()) {
            joined |= "13080000013".equals(m.getPhone());
        }
        assertTrue(joined);
        // Handled: once the list reloads, the button no longer answers.
        waitFor(() -> !list.getAdapter().getView(row(list, NoticeType.INVITED_MEMBERS), null, list)
                .findViewById(R.id.work_notice_btn_tv).hasOnClickListeners());

        // The position is looked up again because the list has reloaded since the request was
        // handled.
        int patient = row(list, NoticeType.ASSIN_DIRECT_DOC);
        // As with the join request, the row is tapped before its button is used.
        shadowOf(list).performItemClick(patient);
        list.getAdapter().getView(patient, null, list).findViewById(R.id.work_notice_btn_tv).performClick();
        Intent allot = shadowOf(main).getNextStartedActivity();
        assertEquals(AllotDoctorActivity.class.getName(), allot.getComponent().getClassName());
        // The allot screen receives the patient id from the push as "data" and the message id as
        // "noticeCenterId".
        assertEquals("Patient_77", allot.getStringExtra("data"));
        assertEquals("as_13080000011", allot.getStringExtra("noticeCenterId"));
    }
}
