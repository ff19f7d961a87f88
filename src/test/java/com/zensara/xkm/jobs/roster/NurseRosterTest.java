/*
 * Covers the weekly roster screen for a nurse who may edit it and for one who may only view it. It
 * also holds two helpers used by the other roster tests. nurseSignedIn builds a department and
 * signs in its first nurse with a chosen access value. row lays out a ListView so that one row's
 * view can be reached. The editing test sets shifts through a NumberPicker dialog, publishes, and
 * reads the week back. The viewing test publishes a week on the server first and then opens the
 * screen.
 */
package com.zensara.xkm.jobs.roster;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.PlanItem;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.ui.activity.NurseJobPlanActivity;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.AccessBatchVo;
import com.zensara.xkm.vo.JobPlanVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 69: the weekly nurse roster, edited by a nurse with the schedule permission. */
@RunWith(RobolectricTestRunner.class)
public class NurseRosterTest extends AppTestSupport {

    /** A department with two nurses (type 34); the first may edit the schedule. Signs her in. */
    static LoginerInfoVo nurseSignedIn(String prefix, int access) throws Exception {
        // The manager's phone is prefix + "000"; the nurses get "001" and "002".
        LoginerInfoVo manager = registerDepartment(prefix + "000", "王主任");
        String departId = manager.getDepart().get(0).getId();
        addColleagues(manager, "张护士", prefix + "001", "34", "李护士", prefix + "002", "34");
        // A first login only supplies her user id for the access update.
        LoginerInfoVo nurse = serverLogin(prefix + "001");
        // The batch holds one entry, so only her access changes.
        AccessBatchVo batch = new AccessBatchVo();
        AccessBatchVo.BatchEntity entity = new AccessBatchVo.BatchEntity();
        entity.setId(nurse.getUserId());
        entity.setAccess(access);
        batch.setUsers(Arrays.asList(entity));
        // A response message of "1" is treated as success.
        assertEquals("1", webService().updateAuthorityBatch(departId, batch).execute().body().getResponseMsg());
        // She logs in a second time, after the access update, and that login is stored as the
        // session.
        return storeSession(serverLogin(prefix + "001"), prefix + "001");
    }

    /** The list's row as laid out now. */
    static View row(ListView list, int position) {
        // The list only creates row views during layout, so it is measured and laid out at 1080 by
        // 1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt counts from the first visible row; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void nurseWithScheduleAccessChangesAShiftAndPublishesTheWeek() throws Exception {
        nurseSignedIn("13070000", AccessManager.ACCESS_SCHEDULE);
        final String departId = SharedPrefenceUtil.getString("departId", null);
        final NurseJobPlanActivity activity = Robolectric.buildActivity(NurseJobPlanActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // Editing needs both the two rows and the activity's private ids field to be loaded.
        waitFor(() -> list.getAdapter().getCount() == 2 && ReflectionHelpers.getField(activity, "ids") != null);

        TextView edit = (TextView) activity.findViewById(R.id.tv_edit);
        // The first tap enters edit mode and relabels the button as 发布.
        edit.performClick();
        assertEquals("发布", edit.getText().toString());
        row(list, 0).findViewById(R.id.tv_wed).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(1);
        // Picker value 1 is shown as 小夜班.
        dialog.findViewById(R.id.bt_sure).performClick();
        assertEquals("小夜班", ((TextView) row(list, 0).findViewById(R.id.tv_wed)).getText().toString());
        // The picker opens on the cell's current shift.
        row(list, 0).findViewById(R.id.tv_thurs).performClick();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(3);
        // dialog still refers to the dialog fetched for Wednesday, so the same dialog is expected
        // to serve every cell. Value 3 is stored as 休息.
        dialog.findViewById(R.id.bt_sure).performClick();
        row(list, 0).findViewById(R.id.tv_wed).performClick();
        // Reopening Wednesday starts the picker on 1, the value chosen before.
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.number_picker)).getValue());
        // Cancelling leaves Wednesday unchanged.
        dialog.findViewById(R.id.bt_cancel).performClick();

        // The second tap publishes, and the label returns to 改班 once that is done.
        edit.performClick();
        waitFor(() -> "改班".equals(edit.getText().toString()));
        JobPlanVo held = webService().getNursesJobPlans(departId, ExpectDatesUtils.getCurrentMonday()).execute().body();
        // Items run from Monday at index 0, so index 2 is Wednesday and index 3 is Thursday.
        assertEquals("小夜班", held.getNurses().get(0).getItems().get(2).getName());
        assertEquals("休息", held.getNurses().get(0).getItems().get(3).getName());
    }

    @Test
    public void nurseWithoutScheduleAccessOnlyViewsTheRoster() throws Exception {
        nurseSignedIn("13070001", 0);
        // This week is published with a day and an evening shift (8 hours each) for her.
        String departId = SharedPrefenceUtil.getString("departId", null);
        JobPlanVo week = webService().getNursesJobPlans(departId, ExpectDatesUtils.getCurrentMonday()).execute().body();
        for (PlanItem item : webService().getPlanItems(departId).execute().body().getItems()) {
            // 白班 goes to Monday (index 0), 小夜班 to Tuesday (index 1), and every other plan item is
            // skipped.
            int day = "白班".equals(item.getName()) ? 0 : "小夜班".equals(item.getName()) ? 1 : -1;
            if (day >= 0) {
                // Both the id and the name are set on the first nurse's day, which is her row.
                week.getNurses().get(0).getItems().get(day).setId(item.getId());
                week.getNurses().get(0).getItems().get(day).setName(item.getName());
            }
        }
        // The week is published on the server before the screen is opened.
        assertEquals("1", webService().updateNursesJobPlansNew(week).execute().body().getResponseMsg());

        NurseJobPlanActivity activity = Robolectric.buildActivity(NurseJobPlanActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Without the permission the edit button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_edit).getVisibility());
        assertEquals("白班", ((TextView) row(list, 0).findViewById(R.id.tv_mon)).getText().toString());
        // Her own row opens her hours.
        PopupWindow hours = ReflectionHelpers.getField(activity, "popupWindow");
        // The popup is shown without any tap.
        assertTrue(hours.isShowing());
        // Two 8-hour shifts give 16.0 hours.
        assertEquals("16.0", ((TextView) hours.getContentView().findViewById(R.id.tv_work_time)).getText().toString());
    }
}
