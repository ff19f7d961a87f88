/*
 * Takes one department in-patient, attended by another doctor, through follow, discharge today and
 * cancel discharge on main page 5. Each step is checked on the server. Following must put the
 * patient on the user's own list, and the department list's out value must go to 1 and then back
 * to 0.
 */
package com.zensara.xkm.jobs.patient;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.entity.Patient4Get;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 49 (and the discharge requests of job 55): the department's in-patients, following one, discharging and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DeptPatientsJobTest extends PatientJobSupport {

    @Test
    public void followThenDischargeTodayThenCancelFromTheDepartmentList() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000002", "李医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        // The attending doctor is Doctor_1, not the logged-in user, so the patient can reach the
        // user's own list only by being followed.
        admit("赵六", "13051000002", "7", "Doctor_1");

        XkmMainActivity main = mainAt(5);
        final ListView list = list(main, 5, R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_focus).getVisibility());

        // The ll_menu click on the row follows the patient, and the test polls the server until
        // the user's own list holds one patient.
        row.findViewById(R.id.ll_menu).performClick();
        waitFor(() -> webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().size() == 1);

        row.findViewById(R.id.iv_menu).performClick();
        chooseMenu(page(main, 5), "办理今日出院");
        confirm();
        waitFor(() -> deptPatient(me, departId).getOut() == 1);
        // Each check builds a fresh row view, so a visible iv_status reflects the adapter's
        // current data after discharge.
        waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_menu).performClick();
        chooseMenu(page(main, 5), "取消出院");
        confirm();
        waitFor(() -> deptPatient(me, departId).getOut() == 0);
    }

    /**
     * Asserts that the department holds exactly one patient and returns it, so any second patient
     * fails the check.
     */
    private static Patient4Get deptPatient(LoginerInfoVo me, String departId) throws Exception {
        List<Patient4Get> patients = webService().getPatients(me.getUserId(), departId, 0).execute().body().getPatients();
        assertEquals(1, patients.size());
        return patients.get(0);
    }
}
