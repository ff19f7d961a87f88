/*
 * Robolectric tests for department notices. The create flow covers choosing recipients by name and
 * by group, adding a picture and publishing. A send with no recipient is refused. Row menus delete
 * a notice or mark all read, and a pull-to-refresh drag brings a new notice to the top without
 * duplicates. Reading a notice confirms it, and the sender sees who has read it. The list's
 * ListView has a header at position 0, so notice positions start at 1 while adapter indexes start
 * at 0. Results are checked against the server through webService and noticesFor, and local read
 * state through the notice DAO.
 */
package com.zensara.xkm.jobs.notice;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartMentNoticesAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.activity.CreateDeptNoticeActivity;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.DeptNoticeDetailActivity;
import com.zensara.xkm.ui.activity.DeptNoticesConfirmReceiverListActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.fragment.DeptNoticesJoinerFragment;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-29: department notices: publish, list, read and confirm. */
@RunWith(RobolectricTestRunner.class)
public class DeptNoticeJobsTest extends NoticeJobSupport {

    @Test
    public void publishANoticeWithAPictureToAColleagueAndTheNurses() throws Exception {
        LoginerInfoVo me = loggedIn("13030000001", "张主任");
        // The two colleagues differ in type, "33" and "34", and only the second is expected to be
        // reached through the "全体护士" group.
        addColleagues(me, "王医生", "13030000002", "33", "李护士", "13030000003", "34");

        DeptNoticeActivity list = Robolectric.buildActivity(DeptNoticeActivity.class).setup().get();
        list.findViewById(R.id.rightNavTv).performClick();
        Intent toCreate = shadowOf(list).getNextStartedActivity();
        // The create screen is built from the intent the list's right navigation button recorded.
        final CreateDeptNoticeActivity create = Robolectric.buildActivity(CreateDeptNoticeActivity.class, toCreate).setup().get();

        ((EditText) create.findViewById(R.id.subobject_title_etv)).setText("周五全科会议");
        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("下午三点示教室");
        create.findViewById(R.id.notice_receivers).performClick();
        // 王医生 by name, and the group of all nurses.
        chooseMembersAndGroups(create, new String[]{"王医生"}, "全体护士");
        // Opened again, the chooser starts from that choice.
        create.findViewById(R.id.notice_receivers).performClick();
        final TextView chosen = (TextView) chooser(create).findViewById(R.id.tv_choose);
        // The chooser lists the group before the individual member, separated by "、".
        waitFor(() -> chosen.getText().toString().equals("已选择: 全体护士、王医生"));
        // Takes the chooser's start-for-result off the shadow's queue, so a later read of started
        // activities does not return it.
        shadowOf(create).getNextStartedActivityForResult();
        GridView images = (GridView) create.findViewById(R.id.xkm_comm_prev_images_gv);
        // Tapping grid position 0 starts the picture picking that pickPictures answers.
        shadowOf(images).performItemClick(0);
        pickPictures(create, picture("notice1.png"));
        assertEquals(2, images.getAdapter().getCount());

        create.findViewById(R.id.right_nav_ll).performClick();
        // Publishing finishes the screen only after a successful send.
        waitFor(create::isFinishing);
        assertEquals("已发布.", ShadowToast.getTextOfLatestToast());
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // Position 0 is the header, so a non-null item at position 1 means the first notice has
        // loaded.
        waitFor(() -> rows.getAdapter().getItem(1) != null);
        assertEquals("周五全科会议", ((DepartMentNoticesVo) rows.getAdapter().getItem(1)).title);

        List<MsgNotice> held = noticesFor(me.getUserId(), NoticeType.DEPARTMENT);
        assertEquals(1, held.size());
        MsgNotice notice = held.get(0);
        // The group is expanded to its member, so the server holds two named recipients; comparing
        // as sets ignores their order.
        assertEquals(2, notice.getTo().size());
        assertEquals(new HashSet<>(Arrays.asList("王医生", "李护士")),
                new HashSet<>(Arrays.asList(notice.getTo().get(0).name, notice.getTo().get(1).name)));
        DepartMentNoticesVo body = JSONUtil.fromJson(notice.getMessage(), DepartMentNoticesVo.class);
        assertEquals("周五全科会议", body.title);
        assertEquals(1, body.imageUrls.size());
        // The stored image URL is a path to a file that exists on disk.
        assertTrue(new File(body.imageUrls.get(0)).isFile());
    }

    @Test
    public void aNoticeWithoutRecipientsIsNotSent() throws Exception {
        loggedIn("13030000041", "张主任");
        CreateDeptNoticeActivity create = Robolectric.buildActivity(CreateDeptNoticeActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.subobject_title_etv)).setText("周五全科会议");
        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("下午三点示教室");
        create.findViewById(R.id.right_nav_ll).performClick();
        // Idling the looper lets the toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择接收人.", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the user can still choose recipients.
        assertTrue(!create.isFinishing());
        assertEquals(0, noticesFor(SharedPrefenceUtil.getString("userId", null), NoticeType.DEPARTMENT).size());
    }

    /**
     * Waits for at least the given count, so asking for 10 when 12 notices exist passes as soon as
     * the first page arrives.
     */
    private static DeptNoticeActivity openList(final int notices) throws Exception {
        final DeptNoticeActivity list = Robolectric.buildActivity(DeptNoticeActivity.class).setup().get();
        final XkmRefreshListView rows = (XkmRefreshListView) list.findViewById(R.id.lv_list);
        waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() >= notices);
        return list;
    }

    /** Long-presses the list row at the position (1 = first notice) and picks the menu entry. */
    private static void menu(DeptNoticeActivity list, int position, int entry) {
        XkmRefreshListView rows = (XkmRefreshListView) list.findViewById(R.id.lv_list);
        // The long press is given the row's view and position and an id of 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, 0);
        // The dialog is identified by the position without the header, so position 1 passes "0".
        chooseInDialog(list, "" + (position - 1), entry);
    }

    @Test
    public void listDeleteAndMarkAllRead() throws Exception {
        LoginerInfoVo me = loggedIn("13030000011", "张主任");
        String colleague = colleague(me, "王医生", "13030000012", 33);
        String departId = SharedPrefenceUtil.getString("departId", null);
        send(colleague, NoticeType.DEPARTMENT, deptNotice("排班调整", "下周起"), true, me.getUserId());
        // The id of the second notice is kept, because deleting the top row must list it among the
        // server's deletions.
        final String second = send(colleague, NoticeType.DEPARTMENT, deptNotice("院感检查", "周三上午"), true, me.getUserId());

        final DeptNoticeActivity list = openList(2);
        final DepartMentNoticesAdapter adapter = (DepartMentNoticesAdapter) ((HeaderViewListAdapter)
                ((ListView) list.findViewById(R.id.lv_list)).getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        // Child 0 is the header, so child 1 is the first notice row: the later-sent "院感检查",
        // because the newest comes first.
        View first = ((ListView) list.findViewById(R.id.lv_list)).getChildAt(1);
        assertEquals("院感检查", ((TextView) first.findViewById(R.id.dpt_title)).getText().toString());
        assertEquals("王医生", ((TextView) first.findViewById(R.id.dept_creator)).getText().toString());

        // Menu entry 0 deletes the top notice.
        menu(list, 1, 0);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("已删除.", ShadowToast.getTextOfLatestToast());
        assertEquals("排班调整", adapter.getItem(0).title);
        // The server still returns the remaining notice and reports the deleted id separately in
        // its dels list.
        NoticesResponse held = webService().getNoticesToDPAN(departId, me.getUserId(), NoticeType.DEPARTMENT, 0).execute().body();
        assertEquals(1, held.getNotices().size());
        assertEquals(Arrays.asList(second), held.getDels());

        NoticesDao dao = (NoticesDao) XkmDAOFactory.getInstance(list).getFactory(CmnConstants.DaoType.NOTICE);
        // Only the remaining notice is unread.
        assertEquals(1, dao.queryUnReadNoticeSize(NoticeType.DEPARTMENT.toString()));
        menu(list, 1, 1);
        // Menu entry 1 marks all notices read, and the count is 0 straight away with no wait, so
        // the DAO update happens during the menu call.
        assertEquals(0, dao.queryUnReadNoticeSize(NoticeType.DEPARTMENT.toString()));
    }

    @Test
    public void pullToRefreshShowsANewNoticeAtTheTop() throws Exception {
        LoginerInfoVo me = loggedIn("13030000051", "张主任");
        String colleague = colleague(me, "王医生", "13030000052", 33);
        // Twelve notices fill more than one 10-row page.
        for (int i = 1; i <= 12; i++) {
            send(colleague, NoticeType.DEPARTMENT, deptNotice("通知" + i, "内容"), true, me.getUserId());
        }
        // The first page (10 rows) moves the page cursor to its oldest row.
        DeptNoticeActivity list = openList(10);
        // This notice is sent after the list has loaded, so only a refresh can bring it in.
        final String fresh = send(colleague, NoticeType.DEPARTMENT, deptNotice("新通知", "今天"), true, me.getUserId());

        // Dragged down to the top of the list, pulled past its header and let go: the spinner
        // shows until the server answers.
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves at y = 200, 600 and 1000; the next step, 1400, stops the loop, so the drag ends
        // 990 pixels below the press.
        for (int y = 200; y <= 1000; y += 400) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
        // Adapter position 0 is the header, and the test treats its first child as the spinner.
        final View spinner = ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        final NoticesDao dao = (NoticesDao) XkmDAOFactory.getInstance(list).getFactory(CmnConstants.DaoType.NOTICE);
        // The refresh is done once the new notice is in the DAO and the spinner is hidden again.
        waitFor(() -> dao.queryItemById(fresh) != null && spinner.getVisibility() == View.GONE);
        DepartMentNoticesAdapter adapter = (DepartMentNoticesAdapter) ((HeaderViewListAdapter)
                ((ListView) list.findViewById(R.id.lv_list)).getAdapter()).getWrappedAdapter();
        assertEquals("新通知", adapter.getItem(0).title);
        HashSet<String> sids = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every sid is unique, so the refresh added the new notice without repeating rows that
            // were already loaded.
            assertTrue(sids.add(adapter.getItem(i).sid));
        }
    }

    /** Taps the list row at the position and opens the detail screen it starts. */
    private static DeptNoticeDetailActivity open(DeptNoticeActivity list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The shadow records the started detail intent, and a new activity is built from it.
        shadowOf(rows).performItemClick(position);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(DeptNoticeDetailActivity.class, toDetail).setup().get();
    }

    @Test
    public void readingConfirmsAndTheSenderSeesWhoHasRead() throws Exception {
        LoginerInfoVo me = loggedIn("13030000021", "张主任");
        addColleagues(me, "王医生", "13030000022", "33", "李护士", "13030000023", "34");
        final String wang = serverLogin("13030000022").getUserId();
        String li = serverLogin("13030000023").getUserId();

        // A colleague's notice to me, and mine to two colleagues, one of whom has read it.
        send(wang, NoticeType.DEPARTMENT, deptNotice("周五全科会议", "下午三点"), true, me.getUserId());
        // This notice goes to both colleagues, so a confirmation by only one of them leaves one
        // reader and one non-reader.
        String mine = send(me.getUserId(), NoticeType.DEPARTMENT, deptNotice("交班提醒", "八点整"), true, wang, li);
        // The server's confirm call answers with the response message "1".
        assertEquals("1", webService().confirmNotices(mine, wang).execute().body().getResponseMsg());
        DeptNoticeActivity list = openList(2);

        // Opening the colleague's notice confirms it on the server.
        DeptNoticeDetailActivity detail = open(list, 2);
        assertEquals("周五全科会议", text(detail, R.id.notice_title));
        assertEquals("王医生", text(detail, R.id.person_name));
        assertEquals("下午三点", text(detail, R.id.notices_content));
        // The read-state line is hidden on a notice this user did not send.
        assertEquals(View.GONE, detail.findViewById(R.id.read_number_state_tv).getVisibility());
        // Opening the notice confirms it asynchronously, so the test waits until the sender's copy
        // shows one confirmation.
        waitFor(() -> noticesFor(wang, NoticeType.DEPARTMENT).get(0).getSure().getNum() == 1);

        // Mine shows who has read it.
        detail = open(list, 1);
        assertEquals("交班提醒", text(detail, R.id.notice_title));
        // This user's notice shows one unread and one read recipient, which matches the single
        // confirm call made earlier.
        assertEquals("1人未读, 1人已读", text(detail, R.id.read_number_state_tv));

        detail.findViewById(R.id.read_number_state_tv).performClick();
        Intent toReceivers = shadowOf(detail).getNextStartedActivity();
        DeptNoticesConfirmReceiverListActivity receivers =
                Robolectric.buildActivity(DeptNoticesConfirmReceiverListActivity.class, toReceivers).setup().get();
        assertEquals("未读(1)", text(receivers, R.id.rb_tab1));
        assertEquals("已读(1)", text(receivers, R.id.rb_tab2));
        // The first fragment holds the unread list; its only entry is the nurse who has not
        // confirmed.
        ListView unread = (ListView) ((DeptNoticesJoinerFragment) receivers.getSupportFragmentManager()
                .getFragments().get(0)).getView().findViewById(R.id.lv_list);
        assertEquals(1, unread.getAdapter().getCount());
        shadowOf(unread).performItemClick(0);
        Intent card = shadowOf(receivers).getNextStartedActivity();
        assertEquals(VCardPreviewActivity.class.getName(), card.getComponent().getClassName());
        // Tapping an unread recipient opens their card, with the user id passed as "data".
        assertEquals(li, card.getStringExtra("data"));
    }
}
