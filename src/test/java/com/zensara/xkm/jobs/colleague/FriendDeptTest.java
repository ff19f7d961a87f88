/*
 * Tests for friendly departments: the tab listing friends with a badge for pending requests,
 * searching and sending a request, inviting an unregistered department from a contact, agreeing to
 * or deleting requests, and the department card with its detail, member and article screens.
 * Server state is set up directly through request and agreeFriendRequest. friendsOf and requestsTo
 * then read it back, so the tests check what the screens sent. Other departments are registered
 * first and loggedIn runs last, so the app session belongs to the tester's own department.
 */
package com.zensara.xkm.jobs.colleague;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;

import com.zensara.xkm.ui.activity.AddFriendDeptActivity;
import com.zensara.xkm.ui.activity.AppWebViewActivity;
import com.zensara.xkm.ui.activity.ContactSelectActivity;
import com.zensara.xkm.ui.activity.DepartIntroductionListActivity;
import com.zensara.xkm.ui.activity.DepartmentDetailActivity;
import com.zensara.xkm.ui.activity.DeptGroupMembersActivity;
import com.zensara.xkm.ui.activity.DeptVcardActivity;
import com.zensara.xkm.ui.activity.InviteDepartmentActivity;
import com.zensara.xkm.ui.activity.NewFriendDeptActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.ui.widget.BadgeView;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.zensara.xkm.jobs.colleague.ColleaguesTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35-38: friendly departments, requests, invitations and department cards. */
@RunWith(RobolectricTestRunner.class)
public class FriendDeptTest extends AppTestSupport {

    static String dept(LoginerInfoVo user) {
        // The id of the user's first department; a user without one throws.
        return user.getDepart().get(0).getId();
    }

    /** A department's request to become another's friend, as the server holds it. */
    static void request(String from, String to) throws Exception {
        // The request carries the sender in id and the receiver in friendId, and the server must
        // answer "1".
        FriendVo vo = new FriendVo();
        vo.setId(from);
        vo.setFriendId(to);
        assertEquals("1", webService().addFriend(vo).execute().body().getResponseMsg());
    }

    static List<MsgNotice> requestsTo(String departId) throws Exception {
        // Reads the friend-request notices held for the department.
        return webService().getNoticesByType(departId, NoticeType.DPMFRIEND, 0L).execute().body().getNotices();
    }

    static List<String> friendsOf(String departId) throws Exception {
        List<String> ids = new ArrayList<>();
        // Collects the ids of the department's friends in server order.
        for (DepartVo d : webService().getFriendDeparts(departId).execute().body().getDeparts()) {
            ids.add(d.getId());
        }
        return ids;
    }

    @Test
    public void friendlyDepartmentsTabListsFriendsWithPendingRequestsAndOpensTheirCard() throws Exception {
        String friend = dept(registerDepartment("13040000102", "李主任"));
        String stranger = dept(registerDepartment("13040000103", "赵主任"));
        String mine = dept(loggedIn("13040000101", "张主任"));
        request(friend, mine);
        // The first request is agreed by its notice id, so one friend exists and the stranger's
        // request stays pending.
        webService().agreeFriendRequest(new FriendVo(), requestsTo(mine).get(0).getId()).execute();
        request(stranger, mine);

        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        View view = page(main, 3);
        final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.lv_list);
        final Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("fragment_3");
        // Waits for the friend's group and for the fragment to create its badge.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1
                && ReflectionHelpers.getField(fragment, "badgeView") != null);
        // The badge counts the stranger's one pending request.
        assertEquals("1", ((BadgeView) ReflectionHelpers.getField(fragment, "badgeView")).getText().toString());
        // The hint is hidden because a friend exists.
        assertEquals(View.GONE, view.findViewById(R.id.tv_hint).getVisibility());

        // The group view is built from the adapter, so its menu click reaches that view's
        // listener.
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        group.findViewById(R.id.iv_menu).performClick();
        assertEquals(friend, started(main, DeptVcardActivity.class).getStringExtra("data"));
        // The first visible child's tv_new opens the new-requests screen.
        list.getChildAt(0).findViewById(R.id.tv_new).performClick();
        started(main, NewFriendDeptActivity.class);
    }

    @Test
    public void searchedDepartmentGetsARequestAndAnUnregisteredOneAnInvitation() throws Exception {
        String other = dept(registerDepartment("13040000112", "李主任"));
        String mine = dept(loggedIn("13040000111", "张主任"));
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        main.showPage(XkmMainActivity.FRIENDS);
        main.findViewById(R.id.iv_add).performClick();
        final AddFriendDeptActivity add = Robolectric.buildActivity(AddFriendDeptActivity.class,
                started(main, AddFriendDeptActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.et_search)).setText("心内科");
        // Advances the looper clock 300 ms so work posted with a delay after the text change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final ListView list = (ListView) add.findViewById(R.id.lv_list);
        // The scan below skips row 0, so at least one more row is needed.
        waitFor(() -> list.getAdapter().getCount() > 1);
        int row = -1;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // row stays -1 if the other department is not found, and the getView call below then
            // fails.
            if (other.equals(((DepartVo) list.getAdapter().getItem(i)).getId())) row = i;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_focus).performClick();
        waitFor(() -> "发送友好科室请求成功...".equals(ShadowToast.getTextOfLatestToast()));
        // The server's request notice names this tester's department as sender.
        assertEquals(mine, requestsTo(other).get(0).getFrom().id);

        add.findViewById(R.id.tv_commit).performClick();
        final InviteDepartmentActivity invite = Robolectric.buildActivity(InviteDepartmentActivity.class,
                started(add, InviteDepartmentActivity.class)).setup().get();
        invite.findViewById(R.id.bt_sure).performClick();
        // An empty name is refused with the name hint.
        assertEquals(invite.getString(R.string.hint_input_name), ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.tv_invite).performClick();
        Intent toContacts = shadowOf(invite).getNextStartedActivityForResult().intent;
        // This class has no @Before, so the fake contacts provider is bound here, before the
        // picker queries it.
        Robolectric.setupContentProvider(AddMembersTest.Contacts.class, "com.android.contacts");
        ContactSelectActivity pick = Robolectric.buildActivity(ContactSelectActivity.class, toContacts).setup().get();
        final ListView contacts = (ListView) pick.findViewById(R.id.lv_contacts);
        waitFor(() -> contacts.getAdapter() != null);
        // Picks the first listed contact whatever its name; only a non-empty name is checked.
        shadowOf(contacts).performItemClick(0);
        pick.findViewById(R.id.tv_commit).performClick();
        shadowOf(invite).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        String name = ((EditText) invite.findViewById(R.id.et_name)).getText().toString();
        assertTrue(name.length() > 0);
        invite.findViewById(R.id.bt_sure).performClick();
        // The invitation toast echoes the picked name.
        waitFor(() -> ("正在邀请 " + name + " ,请耐心等待...").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void requestsAreAgreedOrDeleted() throws Exception {
        String first = dept(registerDepartment("13040000122", "李主任"));
        String second = dept(registerDepartment("13040000123", "赵主任"));
        String mine = dept(loggedIn("13040000121", "张主任"));
        request(first, mine);
        request(second, mine);
        final NewFriendDeptActivity requests = Robolectric.buildActivity(NewFriendDeptActivity.class).setup().get();
        final ListView list = (ListView) requests.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Finds which of the two rows came from the first department, so that request is the one
        // agreed.
        int agreeRow = first.equals(((MsgNotice) list.getAdapter().getItem(0)).getFrom().id) ? 0 : 1;

        final TextView agree = (TextView) list.getAdapter().getView(agreeRow, null, list).findViewById(R.id.tv_agree);
        agree.performClick();
        // The agreed row's flag turns true once the server answers.
        waitFor(() -> ((MsgNotice) list.getAdapter().getItem(agreeRow)).isFlag());
        assertEquals(java.util.Collections.singletonList(first), friendsOf(mine));
        // Agreeing makes each department a friend of the other.
        assertEquals(java.util.Collections.singletonList(mine), friendsOf(first));

        // The long press goes to the other row, and the first entry of the dialog's content
        // removes that request.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - agreeRow, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // No request notices remain for this department, and the agreed friendship stays.
        assertTrue(requestsTo(mine).isEmpty());
        assertTrue(friendsOf(mine).size() == 1);
    }

    @Test
    public void departmentCardLeadsToDetailsMembersAndArticles() throws Exception {
        LoginerInfoVo other = registerDepartment("13040000132", "李主任");
        loggedIn("13040000131", "张主任");
        DeptVcardActivity card = Robolectric.buildActivity(DeptVcardActivity.class,
                new Intent().putExtra("data", dept(other))).setup().get();
        final TextView info = (TextView) card.findViewById(R.id.tv_info);
        // Hospital and department names are shown joined.
        waitFor(() -> "北京协和医院心内科".equals(info.getText().toString()));

        info.performClick();
        final DepartmentDetailActivity detail = Robolectric.buildActivity(DepartmentDetailActivity.class,
                started(card, DepartmentDetailActivity.class)).setup().get();
        final TextView count = (TextView) detail.findViewById(R.id.tv_count);
        // The other department has only its registrant.
        waitFor(() -> "1人".equals(count.getText().toString()));
        detail.findViewById(R.id.rl_members).performClick();
        DeptGroupMembersActivity members = Robolectric.buildActivity(DeptGroupMembersActivity.class,
                started(detail, DeptGroupMembersActivity.class)).setup().get();
        final ExpandableListView groups = (ExpandableListView) members.findViewById(R.id.lv_list);
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
        groups.expandGroup(0);
        // Idles after expanding so the child becomes clickable; flat position 1 is that child.
        shadowOf(Looper.getMainLooper()).idle();
        View child = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        groups.performItemClick(child, 1, 0);
        Intent toCard = started(members, VCardPreviewActivity.class);
        assertEquals(other.getUserId(), toCard.getStringExtra("data"));
        // The member card gets both the user id and the department id.
        assertEquals(dept(other), toCard.getStringExtra("depart"));

        card.findViewById(R.id.tv_menu).performClick();
        final DepartIntroductionListActivity articles = Robolectric.buildActivity(DepartIntroductionListActivity.class,
                started(card, DepartIntroductionListActivity.class)).setup().get();
        final ListView list = (ListView) articles.findViewById(R.id.lv_list);
        // The adapter arrives after loading, and one article is expected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent toArticle = started(articles, AppWebViewActivity.class);
        assertEquals(dept(other), toArticle.getStringExtra("depart"));
        // The article screen gets the department id and some non-null data.
        assertTrue(toArticle.getStringExtra("data") != null);
    }
}
