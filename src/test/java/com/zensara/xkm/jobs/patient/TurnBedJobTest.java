/*
 * Two patients are admitted in beds 1 and 2, and the turn-bed screen is opened for the department.
 * Moving the first row's patient to bed 2 is refused with a toast naming the bed, while bed 15 is
 * accepted. The row then shows the new bed, and on the server the other patient stays in bed 2.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.ui.activity.TurnBedActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 56: moving a patient to another bed from the work grid's 患者转床; a taken bed is refused. */
@RunWith(RobolectricTestRunner.class)
public class TurnBedJobTest extends PatientJobSupport {

    @Test
    public void patientMovesToAFreeBedOnly() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000011", "朱医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        admit("秦一", "13051000016", "1", me.getUserId());
        admit("秦二", "13051000017", "2", me.getUserId());

        // The "data" extra is the department id the screen lists patients for.
        final TurnBedActivity turn = Robolectric.buildActivity(TurnBedActivity.class,
                new Intent().putExtra("data", departId)).setup().get();
        final ListView list = (ListView) turn.findViewById(R.id.lv_list);
        // Both patients must be listed before row 0 is clicked.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Bed 2 is held by the second patient, so the move is refused and a toast is shown
        // instead.
        newBed(list, "2");
        assertEquals("床位号< 2 >已经分配了...", ShadowToast.getTextOfLatestToast());

        newBed(list, "15");
        // Row 0 holds the first patient, whose label changes to bed 15 once the reply arrives.
        waitFor(() -> "床位号: 15".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bed)).getText().toString()));
        for (Patient4Get p : webService().getPatients(me.getUserId(), departId, 0).execute().body().getPatients()) {
            // Checks both beds on the server: 15 for the moved patient and 2 for the other.
            assertEquals("秦一".equals(p.getName()) ? "15" : "2", p.getBed());
        }
    }

    /**
     * Clicks row 0, types the bed into the dialog and confirms, so every call moves the same row's
     * patient.
     */
    private static void newBed(ListView list, String bed) {
        list.performItemClick(null, 0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name)).setText(bed);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
    }
}
