/*
 * Writes one ward-round note for an admitted patient directly through the web service. It then
 * opens that patient's profile from main page 4 and opens the health record screen from the
 * profile. The record's title, its single group's type and that group's first child's content must
 * all match the note.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.MedicalNote4Create;
import com.zensara.xkm.ui.activity.HealthRecordActivity;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 60: a patient's health record, opened from the profile, lists what doctors recorded. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobTest extends PatientJobSupport {

    @Test
    public void healthRecordShowsTheRecordedItems() throws Exception {
        LoginerInfoVo me = loggedIn("13050000014", "施医生");
        String patientId = admit("孔一", "13051000019", "4", me.getUserId());
        MedicalNote4Create item = new MedicalNote4Create();
        item.setDoctorId(me.getUserId());
        item.setPatientId(patientId);
        item.setType("查房");
        item.setTime("2026-12-17 08:00");
        // The content is a JSON string, and the record screen is expected to show its message
        // field in the child view.
        item.setContent("{\"message\":\"血压正常\",\"doctorName\":\"施医生\"}");
        // A response message of 1 is required before the UI part runs, so a failed write stops the
        // test here.
        assertEquals("1", webService().createMedicalNote(item, 0).execute().body().getResponseMsg());

        XkmMainActivity main = mainAt(4);
        final ListView list = list(main, 4, R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                openRow(main, list, "孔一", PatientInfoActivity.class)).setup().get();
        info.findViewById(R.id.tv_health).performClick();
        // The health record screen is started normally, not for a result, so it is taken with
        // getNextStartedActivity.
        Intent intent = shadowOf(info).getNextStartedActivity();

        HealthRecordActivity record = Robolectric.buildActivity(HealthRecordActivity.class, intent).setup().get();
        // The title is the patient's name followed by a fixed suffix.
        assertEquals("孔一的健康记", ((TextView) record.findViewById(R.id.tv_title)).getText().toString());
        final ExpandableListView items = (ExpandableListView) record.findViewById(R.id.lv_list);
        waitFor(() -> items.getExpandableListAdapter().getGroupCount() == 1);
        // Group 0 shows the note's type, and child 0 of that group shows the message from the JSON
        // content.
        assertEquals("查房", ((TextView) items.getExpandableListAdapter().getGroupView(0, false, null, items)
                .findViewById(R.id.tv_type)).getText().toString());
        assertEquals("血压正常", ((TextView) items.getExpandableListAdapter().getChildView(0, 0, true, null, items)
                .findViewById(R.id.tv_content)).getText().toString());
    }
}
