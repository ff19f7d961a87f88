/*
 * Admits one patient under the logged-in doctor and opens page 4 of the main screen. It checks the
 * name and bed label of the patient row, then clicks it. The PatientInfo carried in the started
 * profile intent must name that patient, with the doctor as main doctor.
 */
package com.zensara.xkm.jobs.patient;

import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 48: the doctor's own patients on the patients tab, a row opening the patient's profile. */
@RunWith(RobolectricTestRunner.class)
public class MyPatientsJobTest extends PatientJobSupport {

    @Test
    public void myPatientsAreListedAndARowOpensTheProfile() throws Exception {
        LoginerInfoVo me = loggedIn("13050000001", "王医生");
        admit("张三", "13051000001", "12", me.getUserId());

        XkmMainActivity main = mainAt(4);
        final ListView list = list(main, 4, R.id.lv_list);
        // Row 0 is the header whose menu is used elsewhere, so two rows mean one patient, read at
        // position 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("床号: 12", ((TextView) row.findViewById(R.id.tv_bed)).getText().toString());

        // The row view, position and id passed are the patient's, 1.
        list.performItemClick(row, 1, 1);
        // started gives the intent for the profile screen. Its "data" extra is serialized as a
        // PatientInfo.
        PatientInfo info = (PatientInfo) started(main, PatientInfoActivity.class).getSerializableExtra("data");
        assertEquals("张三", info.getName());
        assertEquals(me.getUserId(), info.getMainId());
    }
}
