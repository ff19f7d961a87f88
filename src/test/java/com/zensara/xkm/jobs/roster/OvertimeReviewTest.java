/*
 * Seeds today's overtime on the server through record, then works OvertimeManageActivity as a
 * nurse with the schedule permission. A row can be confirmed on its own through its tv_menu view,
 * which removes it from the list. Rows can also be confirmed together: tv_commit enters select
 * mode, and a second tap submits the ticked rows. Afterwards the department's records are fetched
 * and keyed by user id to check the confirmed flag and the master hours. The second test checks
 * that hours typed into a row stay with that nurse when an earlier row goes away.
 */
package com.zensara.xkm.jobs.roster;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.entity.NurseExtras;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.ui.activity.OvertimeManageActivity;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.GetMembersVo;
import com.zensara.xkm.vo.JobRecordVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 72: a nurse with the schedule permission confirms the department's overtime. */
@RunWith(RobolectricTestRunner.class)
public class OvertimeReviewTest extends AppTestSupport {

    /**
     * Builds one record for today with the given hours under the user's id and requires "1" from
     * the server.
     */
    private static void record(String userId, float hours) throws Exception {
        JobRecordModel extra = new JobRecordModel();
        extra.setTime(ExpectDatesUtils.getCurrentDayString());
        extra.setExtra(hours);
        JobRecordVo vo = new JobRecordVo();
        vo.setId(userId);
        vo.setExtras(Arrays.asList(extra));
        assertEquals("1", webService().createJobRecord(vo).execute().body().getResponseMsg());
    }

    @Test
    public void reviewerChangesOneNursesHoursThenConfirmsTheOtherInABatch() throws Exception {
        // The reviewer is the first colleague, 张护士.
        LoginerInfoVo reviewer = NurseRosterTest.nurseSignedIn("13070004", AccessManager.ACCESS_SCHEDULE);
        String departId = SharedPrefenceUtil.getString("departId", null);
        GetMembersVo members = webService().getDeptMembers(departId, 0).execute().body();
        String other = null;
        // other stays null if no member is named 李护士.
        for (int i = 0; i < members.getUsers().size(); i++) {
            if ("李护士".equals(members.getUsers().get(i).getName())) other = members.getUsers().get(i).getId();
        }
        // Only the two nurses get records, so the manager has no row.
        record(reviewer.getUserId(), 2f);
        record(other, 1.5f);

        OvertimeManageActivity activity = Robolectric.buildActivity(OvertimeManageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row order is not assumed: row 0 is hers only if it shows her name, otherwise row 1.
        int mine = "张护士".equals(((TextView) NurseRosterTest.row(list, 0).findViewById(R.id.tv_name)).getText().toString()) ? 0 : 1;

        // One row: the hours are corrected to 3 and confirmed.
        ((EditText) NurseRosterTest.row(list, mine).findViewById(R.id.et_time)).setText("3");
        // Confirming one row drops it, leaving one row.
        NurseRosterTest.row(list, mine).findViewById(R.id.tv_menu).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The rest in a batch: select mode, tick the row, confirm.
        TextView batch = (TextView) activity.findViewById(R.id.tv_commit);
        // The first tap switches to select mode and relabels the button as 确认.
        batch.performClick();
        assertEquals("确认", batch.getText().toString());
        ((CheckBox) NurseRosterTest.row(list, 0).findViewById(R.id.cb_selecte)).setChecked(true);
        // The second tap submits the ticked row, and the label returns to 批量 when done.
        batch.performClick();
        waitFor(() -> "批量".equals(batch.getText().toString()));
        assertEquals("修改加班信息成功...", ShadowToast.getTextOfLatestToast());

        // Each nurse is expected to hold one record today, so the first extra is the one checked.
        Map<String, JobRecordModel> held = new HashMap<>();
        for (NurseExtras n : webService().getDeptJobRecords(departId).execute().body().getNurses()) {
            held.put(n.getId(), n.getExtras().get(0));
        }
        assertTrue(held.get(reviewer.getUserId()).isSure());
        // The master hours are the corrected 3, not the recorded 2.
        assertEquals(3f, held.get(reviewer.getUserId()).getMaster(), 0f);
        assertTrue(held.get(other).isSure());
        // The untouched row keeps its recorded 1.5.
        assertEquals(1.5f, held.get(other).getMaster(), 0f);
    }

    @Test
    public void hoursTypedOnALaterRowStayWithTheirNurseAfterAnEarlierRowIsConfirmed() throws Exception {
        NurseRosterTest.nurseSignedIn("13070006", AccessManager.ACCESS_SCHEDULE);
        String departId = SharedPrefenceUtil.getString("departId", null);
        // Three rows: the manager's and the two nurses', 2 hours each.
        Map<String, String> ids = new HashMap<>();
        // Every member, the manager included, gets 2 hours, which gives three rows. Names key the
        // ids map, and the three names differ.
        for (DeptMembersInfo member : webService().getDeptMembers(departId, 0).execute().body().getUsers()) {
            ids.put(member.getName(), member.getId());
            record(member.getId(), 2f);
        }

        OvertimeManageActivity activity = Robolectric.buildActivity(OvertimeManageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Names are read before any change, since row order is not assumed.
        String typed = ((TextView) NurseRosterTest.row(list, 1).findViewById(R.id.tv_name)).getText().toString();
        String untouched = ((TextView) NurseRosterTest.row(list, 2).findViewById(R.id.tv_name)).getText().toString();

        // 5 hours typed on the second row, then the first row confirmed on its own.
        ((EditText) NurseRosterTest.row(list, 1).findViewById(R.id.et_time)).setText("5");
        // Confirming row 0 removes it, so the other rows move up by one.
        NurseRosterTest.row(list, 0).findViewById(R.id.tv_menu).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The typed row is now first and still shows 5.
        assertEquals(typed, ((TextView) NurseRosterTest.row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("5", ((EditText) NurseRosterTest.row(list, 0).findViewById(R.id.et_time)).getText().toString());

        // Both remaining rows in a batch.
        TextView batch = (TextView) activity.findViewById(R.id.tv_commit);
        // Select mode, then both remaining rows are ticked and submitted.
        batch.performClick();
        ((CheckBox) NurseRosterTest.row(list, 0).findViewById(R.id.cb_selecte)).setChecked(true);
        ((CheckBox) NurseRosterTest.row(list, 1).findViewById(R.id.cb_selecte)).setChecked(true);
        batch.performClick();
        waitFor(() -> "批量".equals(batch.getText().toString()));

        Map<String, JobRecordModel> held = new HashMap<>();
        for (NurseExtras n : webService().getDeptJobRecords(departId).execute().body().getNurses()) {
            held.put(n.getId(), n.getExtras().get(0));
        }
        // The typed nurse is confirmed at 5, while the other row keeps its 2 and is confirmed.
        assertEquals(5f, held.get(ids.get(typed)).getMaster(), 0f);
        assertEquals(2f, held.get(ids.get(untouched)).getMaster(), 0f);
        assertTrue(held.get(ids.get(untouched)).isSure());
    }
}
