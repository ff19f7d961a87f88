/*
 * A Robolectric test of the approval flow, seen by a user who is both approver and requester. It
 * lists a colleague's request, approves it and checks the comment on the server, then refreshes
 * and opens the approver list. Last, it files a request of its own through the create screen and
 * its member chooser. Every new screen is built from the intent the previous screen recorded,
 * because Robolectric only records activity starts.
 */
package com.zensara.xkm.jobs.notice;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ApproveNoticesAdapter;
import com.zensara.xkm.ui.activity.ApproveNoticeActivity;
import com.zensara.xkm.ui.activity.ApproveNoticeDetailActivity;
import com.zensara.xkm.ui.activity.ApproveNoticesConfirmReceiverListActivity;
import com.zensara.xkm.ui.activity.CreateAppoveActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: mobile approval: list, answer a request, see its approvers, file a request. */
@RunWith(RobolectricTestRunner.class)
public class ApproveJobsTest extends NoticeJobSupport {

    @Test
    public void approveAColleaguesRequestThenFileOne() throws Exception {
        LoginerInfoVo me = loggedIn("13030000031", "张主任");
        final String wang = colleague(me, "王医生", "13030000032", 33);
        // The request is sent to this user, so the user becomes its approver.
        send(wang, NoticeType.APPROVE, deptNotice("请假", "周五请假一天"), true, me.getUserId());

        ApproveNoticeActivity list = Robolectric.buildActivity(ApproveNoticeActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The ListView wraps the real adapter in a HeaderViewListAdapter, so counts and items are
        // read from the wrapped adapter, where index 0 is the first request.
        final ApproveNoticesAdapter adapter = (ApproveNoticesAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);

        // The request: the approver answers it.
        shadowOf(rows).performItemClick(1);
        ApproveNoticeDetailActivity detail = Robolectric.buildActivity(ApproveNoticeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("申请类别: 请假", text(detail, R.id.notice_title));
        assertEquals("王医生的申请", text(detail, R.id.person_name));
        assertEquals("审批人: 张主任", text(detail, R.id.approve_person_list_tv));
        detail.findViewById(R.id.agreen_btn).performClick();
        // Approval is a server round trip, so the test polls for its toast.
        waitFor(() -> "审批成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.agreen_btn).getVisibility());
        assertEquals("审批结果", text(detail, R.id.reply_count));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.approve_state).getVisibility());
        // Checked on the server: the requester's copy now has a comment "同意" whose author is the
        // approver.
        MsgNotice answered = noticesFor(wang, NoticeType.APPROVE).get(0);
        assertEquals("同意", answered.getComments().get(0).message);
        assertEquals("张主任", answered.getComments().get(0).from.name);

        // Its approvers, once the list is pulled to refresh: he has answered.
        list.onRefresh();
        // The refresh is asynchronous, so the test waits until the first item's first approver is
        // marked as having answered.
        waitFor(() -> adapter.getItem(0).sure.getSures().get(0).isSure());
        shadowOf(rows).performItemClick(1);
        ApproveNoticeDetailActivity again = Robolectric.buildActivity(ApproveNoticeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.approve_person_list_tv).performClick();
        ApproveNoticesConfirmReceiverListActivity approvers = Robolectric.buildActivity(
                ApproveNoticesConfirmReceiverListActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The second tab counts the approvers who have answered: one here.
        assertEquals("已审批人(1)", text(approvers, R.id.rb_tab2));

        // My own request, to one approver.
        list.findViewById(R.id.rightNavTv).performClick();
        // The create screen is built from the intent started by the list's right navigation
        // button.
        final CreateAppoveActivity create = Robolectric.buildActivity(CreateAppoveActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.subobject_title_etv)).setText("调休");
        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("下周一调休");
        create.findViewById(R.id.notice_receivers).performClick();
        // Only one approver is chosen, and later checks expect that single recipient.
        chooseMembers(create, "王医生");
        create.findViewById(R.id.right_nav_ll).performClick();
        // The screen finishes only after a successful submit.
        waitFor(create::isFinishing);
        waitFor(() -> adapter.getCount() == 2);
        // The list shows the newest request first, so the new one is at adapter index 0.
        assertEquals("调休", adapter.getItem(0).title);
        List<MsgNotice> held = noticesFor(wang, NoticeType.APPROVE);
        assertEquals(2, held.size());
        // The server's list for the colleague puts the earlier request first, so the new one is at
        // index 1.
        MsgNotice mine = held.get(1);
        assertEquals("王医生", mine.getTo().get(0).name);
        // The request content is stored as JSON in the notice's message field.
        assertEquals("下周一调休", JSONUtil.fromJson(mine.getMessage(), DepartMentNoticesVo.class).content);
    }
}
