/*
 * The logged-in doctor gets two subordinate doctors, each with one admitted patient. Page 6 lists
 * both patients under a row-0 header. The header's menu opens the subordinate chooser for a
 * result, and once the result is handed back the list shows only the first subordinate's patient.
 * Clicking that row's menu follows the patient, which is checked first on the server and then on
 * screen.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.SubDoctorChooseActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 50: the subordinate doctors' patients, filtered by one subordinate, and following one of them. */
@RunWith(RobolectricTestRunner.class)
public class SubPatientsJobTest extends PatientJobSupport {

    @Test
    public void subordinatesPatientsFilteredByDoctorAndFollowed() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000003", "主任");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        // The subordinate ids are used as the main doctor of each patient admitted below.
        String first = subordinate(me, "孙医生", "13050000004");
        String second = subordinate(me, "周医生", "13050000005");
        admit("钱一", "13051000003", "1", first);
        admit("钱二", "13051000004", "2", second);

        XkmMainActivity main = mainAt(6);
        final ListView list = list(main, 6, R.id.lv_list);
        // Three rows: the header and one patient for each subordinate.
        waitFor(() -> list.getAdapter().getCount() == 3);

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_menu).performClick();
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        SubDoctorChooseActivity chooser = Robolectric.buildActivity(SubDoctorChooseActivity.class, choose).setup().get();
        ListView doctors = (ListView) chooser.findViewById(R.id.lv_list);
        // The chooser's order is not relied on. The first subordinate's row is 0 when its name
        // comes first, otherwise 1.
        int row = "孙医生".equals(((com.zensara.xkm.entity.SubDoctor) doctors.getAdapter().getItem(0)).getDoctorName()) ? 0 : 1;
        doctors.performItemClick(null, row, row);
        // The chooser's result goes back under its start intent. The count is asserted at once,
        // with no wait.
        shadowOf(main).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        View patient = list.getAdapter().getView(1, null, list);
        assertEquals("钱一", ((TextView) patient.findViewById(R.id.tv_name)).getText().toString());

        // The row's ll_menu follows the patient for the logged-in doctor. The server's list of
        // that doctor's patients then holds one.
        patient.findViewById(R.id.ll_menu).performClick();
        waitFor(() -> webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().size() == 1);
        // The row's follow mark goes once the reply has reached the screen.
        waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.tv_focus).getVisibility() == View.GONE);
    }
}
