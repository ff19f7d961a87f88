/*
 * Tests for member permissions. They grant and withdraw the member-management authority from the
 * detail screen and check the access value the server then reports for the member. One test checks
 * that a member without the authority sees only who holds it. Each test logs in, adds colleagues
 * on the server and opens the authority screen only once the authority cache is filled. Each next
 * screen is built from the intent the previous one started. grant drives the add-holder screen and
 * delivers its result back to the detail screen.
 */
package com.zensara.xkm.jobs.colleague;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.activity.AddAuthorityMemberActivity;
import com.zensara.xkm.ui.activity.AuthorityDetailActivity;
import com.zensara.xkm.ui.activity.AuthorityManagerActivity;
import com.zensara.xkm.ui.activity.AuthorityMembersActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 39: member permissions. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityTest extends AppTestSupport {

    /**
     * Finds the member with this phone in page 0 of the admin's first department. A missing phone
     * fails the test with an AssertionError naming it.
     */
    static int accessOf(LoginerInfoVo admin, String phone) throws Exception {
        for (DeptMembersInfo m : webService().getDeptMembers(admin.getDepart().get(0).getId(), 0).execute().body().getUsers()) {
            if (phone.equals(m.getPhone())) return m.getAccess();
        }
        throw new AssertionError(phone);
    }

    /** The authority screen once the department's authorities are in the cache; row 1 is member management. */
    static AuthorityManagerActivity authorities() throws Exception {
        final AuthorityManagerActivity manager = Robolectric.buildActivity(AuthorityManagerActivity.class).setup().get();
        // The lookup below uses the user id kept in shared preferences by the login step; it is
        // null when nothing is stored.
        final String userId = SharedPrefenceUtil.getString("userId", null);
        // Polls until the cache returns an authority type for this user under the escaped
        // authority name, so the manager's rows can be used.
        waitFor(() -> SimpleCacheManager.getInstance(manager).getAuthorityType(userId, "\u6210\u5458\u7ba1\u7406") != null);
        return manager;
    }

    @Test
    public void managerGrantsAndWithdrawsMemberManagement() throws Exception {
        LoginerInfoVo me = loggedIn("13040000201", "张主任");
        // Adds one colleague with role 33, the doctor role.
        addColleagues(me, "王医生", "13040000202", "33");
        AuthorityManagerActivity manager = authorities();
        ListView categories = (ListView) manager.findViewById(R.id.lv_list);
        // Row 1 opens the detail screen for member management.
        shadowOf(categories).performItemClick(1);
        Intent toDetail = started(manager, AuthorityDetailActivity.class);
        final AuthorityDetailActivity detail = Robolectric.buildActivity(AuthorityDetailActivity.class, toDetail).setup().get();
        final ListView holders = (ListView) detail.findViewById(R.id.lv_list);
        // Before any grant, the detail list has one row, and grant clicks the add control on that
        // first row.
        assertEquals(1, holders.getCount());

        grant(detail, holders, "王医生");
        // The granted member's access on the server becomes 0x10.
        assertEquals(0x10, accessOf(me, "13040000202"));
        // Two rows now: the first row and the new holder.
        assertEquals(2, holders.getAdapter().getCount());
        // The delete control of the holder row is clicked only after tv_commit.
        detail.findViewById(R.id.tv_commit).performClick();
        // The holder row's view is built fresh from the adapter, so the click reaches that view's
        // delete listener.
        View holder = holders.getAdapter().getView(1, null, holders);
        holder.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> holders.getAdapter().getCount() == 1);
        // Withdrawing the authority puts the member's access back to 0.
        assertEquals(0, accessOf(me, "13040000202"));
    }

    @Test
    public void memberWithoutTheAuthorityOnlySeesWhoHoldsIt() throws Exception {
        LoginerInfoVo admin = loggedIn("13040000211", "张主任");
        addColleagues(admin, "王医生", "13040000212", "33");
        // The doctor logs in on the server, and its info is stored with putValues, so the screens
        // below run as the doctor.
        LoginerInfoVo doctor = serverLogin("13040000212");
        doctor.setPhone("13040000212");
        doctor.putValues(true);
        AuthorityManagerActivity manager = authorities();
        // Row 0 here opens the holders list, not the detail screen.
        shadowOf((ListView) manager.findViewById(R.id.lv_list)).performItemClick(0);
        AuthorityMembersActivity holders = Robolectric.buildActivity(AuthorityMembersActivity.class,
                started(manager, AuthorityMembersActivity.class)).setup().get();
        GridView grid = (GridView) holders.findViewById(R.id.grid_view);
        // One holder, and clicking it opens a card whose data extra is the admin's user id.
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        assertEquals(admin.getUserId(), started(holders, VCardPreviewActivity.class).getStringExtra("data"));
    }

    @Test
    public void withdrawingAPageFromAnAdminKeepsTheAdminAccess() throws Exception {
        LoginerInfoVo me = loggedIn("13040000221", "张主任");
        // Role 32 gives the new member access 1 before any grant.
        addColleagues(me, "李护士长", "13040000222", "32");
        assertEquals(1, accessOf(me, "13040000222"));
        AuthorityManagerActivity manager = authorities();
        shadowOf((ListView) manager.findViewById(R.id.lv_list)).performItemClick(1);
        final AuthorityDetailActivity detail = Robolectric.buildActivity(AuthorityDetailActivity.class,
                started(manager, AuthorityDetailActivity.class)).setup().get();
        final ListView holders = (ListView) detail.findViewById(R.id.lv_list);

        grant(detail, holders, "李护士长");

        detail.findViewById(R.id.tv_commit).performClick();
        holders.getAdapter().getView(1, null, holders).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> holders.getAdapter().getCount() == 1);
        // After the grant is withdrawn, access is back to 1, not 0, so the withdrawal leaves the
        // role's own access in place.
        assertEquals(1, accessOf(me, "13040000222"));
    }

    /**
     * Picks the colleague called name (one of the department's two members) in the add screen
     * that the detail's first row opens, commits, and hands the pick back to the detail.
     */
    private static void grant(AuthorityDetailActivity detail, ListView holders, String name) throws Exception {
        // The add control on the first detail row starts the add-holder screen for a result.
        holders.getChildAt(0).findViewById(R.id.iv_add).performClick();
        Intent toAdd = shadowOf(detail).getNextStartedActivityForResult().intent;
        final AddAuthorityMemberActivity add = Robolectric.buildActivity(AddAuthorityMemberActivity.class, toAdd).setup().get();
        final ExpandableListView members = (ExpandableListView) add.findViewById(R.id.lv_list);
        // Waits for one group holding the department's two members.
        waitFor(() -> members.getExpandableListAdapter().getGroupCount() == 1
                && members.getExpandableListAdapter().getChildrenCount(0) == 2);
        // Picks the child index by comparing the first child's name; any other name falls to child
        // 1.
        int row = name.equals(((com.zensara.xkm.db.model.DoctorModel) members.getExpandableListAdapter().getChild(0, 0)).getName()) ? 0 : 1;
        // The group must be expanded before the click so its children get flat positions.
        members.expandGroup(0);
        // Flat position 0 is the group header, so child row r is at 1 + r. For example, a match on
        // child 0 clicks position 1.
        members.performItemClick(null, 1 + row, 0);
        add.findViewById(R.id.tv_commit).performClick();
        waitFor(add::isFinishing);
        // Returns the pick to the detail screen under the original request intent, as Robolectric
        // does not deliver results itself.
        shadowOf(detail).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }
}
