/*
 * Checks that a patient's attending doctor can be moved to a colleague. A colleague and a patient
 * attended by the logged-in doctor are created first. The row menu on main page 4 must start the
 * allot screen with the patient id, and an empty commit there must be refused with a toast. After
 * the colleague is picked and committed, the server's patient info must name the colleague as main
 * doctor.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.ui.activity.AllotDoctorActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 57: handing one's in-patient to another doctor from the my-patients row menu. */
@RunWith(RobolectricTestRunner.class)
public class AllotDoctorJobTest extends PatientJobSupport {

    @Test
    public void attendingDoctorIsReassigned() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000012", "许医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        final String other = colleague(me, "何医生", "13050000013", 33);
        final String patientId = admit("吕一", "13051000018", "3", me.getUserId());

        XkmMainActivity main = mainAt(4);
        final ListView list = list(main, 4, R.id.lv_list);
        // The wait is for two rows while one patient is admitted, and the test uses position 1 as
        // that patient's row.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_menu).performClick();
        chooseMenu(page(main, 4), "指派主管医生");
        Intent intent = started(main, AllotDoctorActivity.class);
        assertEquals(patientId, intent.getStringExtra("data"));

        final AllotDoctorActivity allot = Robolectric.buildActivity(AllotDoctorActivity.class, intent).setup().get();
        final ExpandableListView doctors = (ExpandableListView) allot.findViewById(R.id.lv_list);
        waitFor(() -> doctors.getExpandableListAdapter().getGroupCount() > 0);
        allot.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择医生...", ShadowToast.getTextOfLatestToast());

        ExpandableListAdapter adapter = doctors.getExpandableListAdapter();
        // The colleague is expected as child 0 of the last group.
        int group = adapter.getGroupCount() - 1;
        assertEquals("何医生", ((DoctorModel) adapter.getChild(group, 0)).getName());
        // A child click needs its flat list position, so the group and child are packed into one
        // position and converted before the click.
        doctors.performItemClick(null, doctors.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        allot.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> allot.isFinishing());
        // other holds the id returned by colleague(), so the main id must now equal it.
        assertEquals(other, webService().getPatientInfo(departId, me.getUserId(), patientId).execute().body().getMainId());
    }
}
