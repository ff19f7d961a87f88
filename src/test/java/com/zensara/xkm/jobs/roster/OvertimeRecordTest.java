/*
 * Opens ExpectRecordActivity with type 1, which shows RecordFragment, and taps today's cell. Hours
 * are entered into the RecordEditDialog found under the tag "record". A value that is not a
 * multiple of 0.5 is refused with a toast. 2.5 is stored on today's model and enables submitting.
 * After the upload the month's records are read back from the server.
 */
package com.zensara.xkm.jobs.roster;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.RecordGVAdapter;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.ui.activity.ExpectRecordActivity;
import com.zensara.xkm.ui.fragment.RecordEditDialog;
import com.zensara.xkm.ui.fragment.RecordFragment;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.vo.JobRecordVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 71: a nurse records today's overtime (the grid's 记录加班 entry opens the screen with type 1). */
@RunWith(RobolectricTestRunner.class)
public class OvertimeRecordTest extends AppTestSupport {

    @Test
    public void nurseEntersTodaysOvertimeInHalfHoursAndSubmitsIt() throws Exception {
        // She signs in with access 0, so no schedule permission is needed to record overtime.
        LoginerInfoVo nurse = NurseRosterTest.nurseSignedIn("13070003", 0);
        Intent intent = new Intent(app(), ExpectRecordActivity.class).putExtra("type", 1);
        ExpectRecordActivity activity = Robolectric.buildActivity(ExpectRecordActivity.class, intent).setup().get();
        RecordFragment fragment = (RecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gv_dates);
        RecordGVAdapter adapter = (RecordGVAdapter) grid.getAdapter();
        String today = ExpectDatesUtils.getCurrentDayString();
        // The last matching cell wins; -1 if today is not in the grid.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (today.equals(((JobRecordModel) adapter.getItem(i)).getTime())) position = i;
        }
        // Both zero specs are UNSPECIFIED, and the layout then gives the grid 1080 by 1920.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(null, position, position);
        // The dialog is shown through a fragment transaction, so the main looper is run before it
        // is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecordEditDialog dialog = (RecordEditDialog) activity.getSupportFragmentManager().findFragmentByTag("record");
        EditText hours = (EditText) dialog.getView().findViewById(R.id.et_content);

        // Overtime is counted in half hours.
        hours.setText("1.2");
        // 1.2 is not a whole number of half hours, so the commit is refused.
        dialog.getView().findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入一个0.5的倍数, 如1.5, 3...", ShadowToast.getTextOfLatestToast());
        // 2.5 is five half hours and is accepted.
        hours.setText("2.5");
        dialog.getView().findViewById(R.id.tv_commit).performClick();
        // Pending main-thread work is run before the model is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A delta of 0 is fine because 2.5 is exact in a float.
        assertEquals(2.5f, ((JobRecordModel) adapter.getItem(position)).getExtra(), 0f);
        assertTrue(activity.findViewById(R.id.tv_sure).isEnabled());

        activity.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "加班记录已上传...".equals(ShadowToast.getTextOfLatestToast()));
        // The month key is the yyyyMM prefix of today.
        JobRecordVo held = webService().getPersonalJobRecordByTime(nurse.getUserId(), today.substring(0, 6)).execute().body();
        assertEquals(today, held.getExtras().get(0).getTime());
        assertEquals(2.5f, held.getExtras().get(0).getExtra(), 0f);
    }
}
