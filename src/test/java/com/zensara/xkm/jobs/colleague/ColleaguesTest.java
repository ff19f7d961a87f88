/*
 * Tests for the colleagues tab of the main screen and the screens it leads to: role groups, the
 * doctor list, member cards with chat, call, QR and department actions, and a card filled while
 * offline. page shows a main-screen page and returns its fragment view, and the other test classes
 * in this package reuse it. startedAction finds a started intent by action, and cardFromList
 * captures the card intent for a list row.
 */
package com.zensara.xkm.jobs.colleague;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.net.RestService;
import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.zensara.xkm.ui.activity.DeptVcardActivity;
import com.zensara.xkm.ui.activity.GroupDoctorActivity;
import com.zensara.xkm.ui.activity.MyQRCodeActivity;
import com.zensara.xkm.ui.activity.MembersByGroupActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-34: department colleagues, by role, their cards, adding members. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest extends AppTestSupport {

    /** The main screen showing one page; returns that page's view. */
    static View page(XkmMainActivity main, int page) {
        main.showPage(page);
        // Idling the main looper lets the page's fragment be attached before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is "fragment_" plus the page number; for example, page 2 gives "fragment_2".
        return main.getSupportFragmentManager().findFragmentByTag("fragment_" + page).getView();
    }

    static Intent startedAction(android.app.Activity from, String action) {
        Intent next;
        // Pops started intents until one has the action, so intents it skips are consumed and
        // later lookups will not see them.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        // Running out of started intents fails the test with the action named.
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void colleaguesTabListsTheDepartmentAndOpensACard() throws Exception {
        LoginerInfoVo me = loggedIn("13040000001", "张主任");
        // Adds a doctor (33) and a nurse (34).
        addColleagues(me, "王医生", "13040000002", "33", "李护士", "13040000003", "34");
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        final ListView list = (ListView) page(main, 2).findViewById(R.id.lv_list);
        // Four rows: the header and three members.
        waitFor(() -> list.getAdapter().getCount() == 4);
        TextView count = (TextView) list.getChildAt(0).findViewById(R.id.tv_count);
        // The header count includes the logged-in user, making three.
        assertTrue(count.getText().toString().contains("3"));
        // Row 1 is expected to be the logged-in user's own card.
        shadowOf(list).performItemClick(1);
        Intent card = started(main, VCardPreviewActivity.class);
        assertEquals(me.getUserId(), card.getStringExtra("data"));
    }

    @Test
    public void colleaguesByRoleThenDoctorsThenChatOrCall() throws Exception {
        LoginerInfoVo me = loggedIn("13040000011", "张主任");
        // Four members in total. The counts of 2, 1 and 1 below place the logged-in user among the
        // doctors and the role-0 member in the third group.
        addColleagues(me, "王医生", "13040000012", "33", "李护士", "13040000013", "34", "赵某", "13040000014", "0");
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        page(main, 2).findViewById(R.id.tv_group).performClick();
        final MembersByGroupActivity groups = Robolectric.buildActivity(MembersByGroupActivity.class,
                started(main, MembersByGroupActivity.class)).setup().get();
        final TextView doctors = (TextView) groups.findViewById(R.id.tv_doctor);
        // The counts load asynchronously, so the test polls on the doctor count before reading the
        // other two.
        waitFor(() -> doctors.getText().toString().endsWith("2"));
        assertTrue(((TextView) groups.findViewById(R.id.tv_nurse)).getText().toString().endsWith("1"));
        assertTrue(((TextView) groups.findViewById(R.id.tv_off)).getText().toString().endsWith("1"));

        doctors.performClick();
        Intent toDoctors = started(groups, GroupDoctorActivity.class);
        // The doctor group is opened with type 33.
        assertEquals(33, toDoctors.getIntExtra("type", 0));
        GroupDoctorActivity doctorList = Robolectric.buildActivity(GroupDoctorActivity.class, toDoctors).setup().get();
        final ListView list = (ListView) doctorList.findViewById(R.id.lv_list);
        // The adapter is set only after loading, so the test waits for it before counting.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the added doctor, as the name check below confirms.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王医生", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.iv_phone).performClick();
        // The phone icon dials the member's number as a tel: URI.
        assertEquals("tel:13040000012", startedAction(doctorList, Intent.ACTION_DIAL).getDataString());
        row.findViewById(R.id.iv_message).performClick();
        // The message icon opens a chat with a conversation id.
        assertTrue(started(doctorList, ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID) != null);
    }

    /** The card screen the colleague list starts for its row (row 0 is the list's header). */
    static Intent cardFromList(int row) throws Exception {
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        final ListView list = (ListView) page(main, 2).findViewById(R.id.lv_list);
        // Waits until the list has a row at this index before clicking it.
        waitFor(() -> list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        return started(main, VCardPreviewActivity.class);
    }

    @Test
    public void colleagueCardShowsTheServerDetailsAndLeadsToChatCallQrAndDepartment() throws Exception {
        LoginerInfoVo me = loggedIn("13040000021", "张主任");
        addColleagues(me, "王医生", "13040000022", "33");
        // Row 2 is the added colleague: row 0 is the header and row 1 the logged-in user.
        final VCardPreviewActivity card = Robolectric.buildActivity(VCardPreviewActivity.class, cardFromList(2)).setup().get();
        final TextView dept = (TextView) card.findViewById(R.id.tv_dept);
        // The department name arrives from the server, so the test polls for it.
        waitFor(() -> "心内科".equals(dept.getText().toString()));
        assertEquals("王医生", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());

        card.findViewById(R.id.bt_sure).performClick();
        assertTrue(started(card, ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID) != null);
        card.findViewById(R.id.bt_complete).performClick();
        // bt_complete dials the colleague's number.
        assertEquals("tel:13040000022", startedAction(card, Intent.ACTION_DIAL).getDataString());
        card.findViewById(R.id.iv_qrcode).performClick();
        // The QR screen gets the colleague's name.
        assertEquals("王医生", started(card, MyQRCodeActivity.class).getStringExtra("name"));
        dept.performClick();
        // Tapping the department opens its card with the department id.
        assertEquals(me.getDepart().get(0).getId(), started(card, DeptVcardActivity.class).getStringExtra("data"));
    }

    @Test
    public void offlineCardIsFilledFromTheListRow() throws Exception {
        LoginerInfoVo me = loggedIn("13040000031", "张主任");
        addColleagues(me, "王医生", "13040000032", "33");
        // The card intent is captured while the server is still reachable.
        Intent toCard = cardFromList(2);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Every network is marked unavailable, and the REST base URL is moved to a local port,
            // so the card cannot fill itself from the server.
            shadowOf(info).setAvailableStatus(false);
        }
        RestService.setBaseUrl("http://127.0.0.1:9");
        VCardPreviewActivity card = Robolectric.buildActivity(VCardPreviewActivity.class, toCard).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name must still show, taken from the list row carried in the intent.
        assertEquals("王医生", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
    }
}
