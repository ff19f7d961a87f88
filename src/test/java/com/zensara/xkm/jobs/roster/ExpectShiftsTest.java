/*
 * Drives the preferred-shift calendar against the server for a nurse without the schedule
 * permission. The server's start day is awaited in ExpectGVAdapter. The grid is then checked to
 * refuse today and accept the start day. Tapping the start day starts PlanItemActivity for a
 * result, and the test passes that activity's result back to the calendar by hand. After
 * submitting, the wish is read back from the nurse's monthly plans and from the department's
 * roster for that week.
 */
package com.zensara.xkm.jobs.roster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ExpectGVAdapter;
import com.zensara.xkm.db.model.ExpectPlanModel;
import com.zensara.xkm.entity.PlanItem;
import com.zensara.xkm.ui.activity.ExpectRecordActivity;
import com.zensara.xkm.ui.activity.PlanItemActivity;
import com.zensara.xkm.ui.fragment.ExpectFragment;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.ExpectPlanVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cynodex.com.tools.helper.DirectionTouchListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 70: a nurse gives her preferred shifts from next Monday on. */
@RunWith(RobolectricTestRunner.class)
public class ExpectShiftsTest extends AppTestSupport {

    @Test
    public void nurseChoosesAShiftForNextMondayAndSubmitsIt() throws Exception {
        // Access 0 grants no schedule permission, and the phone prefix is used by no other test
        // here, so each test gets its own department.
        LoginerInfoVo nurse = NurseRosterTest.nurseSignedIn("13070002", 0);
        String departId = SharedPrefenceUtil.getString("departId", null);
        // start is a yyyyMMdd string: it is parsed as an int for the adapter's startTime, matched
        // against cell times, and cut to its first six characters for the month.
        String start = webService().getExpectPlanStartTime(departId).execute().body().getDate();

        ExpectRecordActivity activity = Robolectric.buildActivity(ExpectRecordActivity.class).setup().get();
        ExpectFragment fragment = (ExpectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gv_dates);
        ExpectGVAdapter adapter = (ExpectGVAdapter) grid.getAdapter();
        // The start day (next Monday, B12's path) arrives and makes the days from it choosable.
        waitFor(() -> (int) ReflectionHelpers.getField(adapter, "startTime") == Integer.parseInt(start));
        // Today, before the start day, shows in the current day's colour and a tap on it gives the hint.
        int today = dayAt(grid, ExpectDatesUtils.getCurrentDayString());
        // Cells only exist as child views after a layout pass, so the grid is laid out before
        // getChildAt is used.
        bind(grid);
        // Child views are indexed from the first visible cell, not from the adapter, so the first
        // visible position is subtracted.
        TextView todayView = (TextView) grid.getChildAt(today - grid.getFirstVisiblePosition()).findViewById(R.id.tv_day);
        assertEquals(activity.getResources().getColor(R.color.main_color), todayView.getCurrentTextColor());
        grid.performItemClick(null, today, today);
        assertEquals("请选择黑色字体的日期", ShadowToast.getTextOfLatestToast());
        // Only the digits of the shown month are kept and matched against the start of start. If
        // the start day falls in another month, the grid is swiped once, so this handles at most
        // one month ahead.
        if (!start.startsWith(fragment.getCursorMonth().replaceAll("\\D", ""))) {
            fragment.onDirect(DirectionTouchListener.Direction.RIGHT);
        }
        // Looked up again because a swipe reloads the grid's items; -1 here would make the
        // following click miss.
        int position = dayAt(grid, start);
        bind(grid);
        // Submitting stays disabled until a day has been given a shift.
        assertFalse(activity.findViewById(R.id.tv_sure).isEnabled());
        grid.performItemClick(null, position, position);
        // The tap starts the item list for a result, and the next screen is built from that very
        // intent.
        Intent toItems = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlanItemActivity.class.getName(), toItems.getComponent().getClassName());

        PlanItemActivity items = Robolectric.buildActivity(PlanItemActivity.class, toItems).setup().get();
        ListView list = (ListView) items.findViewById(R.id.lv_list);
        // The department is expected to offer exactly four plan items. If none is named 白班, white
        // stays -1.
        waitFor(() -> list.getAdapter().getCount() == 4);
        int white = -1;
        for (int i = 0; i < 4; i++) if ("白班".equals(((PlanItem) list.getAdapter().getItem(i)).getName())) white = i;
        list.performItemClick(null, white, white);
        assertTrue(items.isFinishing());
        // Hands the item screen's result intent to the calendar as if the item screen had
        // returned.
        shadowOf(activity).receiveResult(toItems, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        // The chosen name lands on the model at the same grid position that was tapped.
        assertEquals("白班", ((ExpectPlanModel) adapter.getItem(position)).getPlanItem());

        activity.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "期望排班已上传...".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the button is disabled again.
        assertFalse(activity.findViewById(R.id.tv_sure).isEnabled());
        ExpectPlanVo held = webService().getPersonalExpectPlansByTime(nurse.getUserId(), start.substring(0, 6)).execute().body();
        // Exactly one wish is stored for that month.
        assertEquals(1, held.getHopes().size());
        assertEquals("白班", held.getHopes().get(0).getPlanItem());
        // Next week's roster, not yet published, shows the nurse's wish.
        assertEquals("白班", webService().getNursesJobPlans(departId, start).execute().body()
                .getNurses().get(0).getItems().get(0).getName());
    }

    /** The calendar position of the day (yyyyMMdd), or -1. */
    private static int dayAt(GridView grid, String day) {
        // Scans every cell and keeps the last match. It returns -1 when the day is not among the
        // grid's current items.
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ExpectPlanModel) grid.getAdapter().getItem(i)).getTime().equals(day)) position = i;
        }
        return position;
    }

    /** Binding the cells marks which can be chosen. */
    private static void bind(GridView grid) {
        // An exact 1080 by 20000 spec makes the grid tall enough that every cell of a month gets a
        // view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
    }
}
