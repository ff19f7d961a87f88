/*
 * Admits patients through the admission screen and its batch screen. Entering a patient without a
 * doctor is refused, so the logged-in doctor is then chosen in ChooseDoctorActivity. A first entry
 * is sent to the batch, deleted there, and the user returns to type a second entry, which is the
 * only one committed. The server must then hold exactly that second patient with its bed and the
 * user as main doctor, and the batch screen must start the main screen with pos 1.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.ui.activity.ChooseDoctorActivity;
import com.zensara.xkm.ui.activity.HospitalInActivity;
import com.zensara.xkm.ui.activity.PatientTypedInActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 54: admitting patients from the work grid's 录入患者: the attending doctor chosen, a batch edited and sent. */
@RunWith(RobolectricTestRunner.class)
public class HospitalInJobTest extends PatientJobSupport {

    @Test
    public void patientsAreAdmittedAsABatchWithTheChosenDoctor() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000009", "蒋医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        final HospitalInActivity in = Robolectric.buildActivity(HospitalInActivity.class, new Intent()).setup().get();

        type(in, "沈一", "8", "13051000012");
        // Without an attending doctor the entry is refused; nothing is admitted (see the count below).
        in.findViewById(R.id.bt_sure).performClick();
        assertEquals("请选择主管医生...", ShadowToast.getTextOfLatestToast());
        in.findViewById(R.id.tv_doctor).performClick();
        Intent choose = shadowOf(in).getNextStartedActivityForResult().intent;
        final ChooseDoctorActivity chooser = Robolectric.buildActivity(ChooseDoctorActivity.class, choose).setup().get();
        final ExpandableListView doctors = (ExpandableListView) chooser.findViewById(R.id.lv_list);
        waitFor(() -> doctors.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = doctors.getExpandableListAdapter();
        int group = adapter.getGroupCount() - 1;
        assertEquals("蒋医生", ((DoctorModel) adapter.getChild(group, 0)).getName());
        // The child click is made by reading the listener from the list's mOnChildClickListener
        // field and calling it with the last group and child 0.
        ExpandableListView.OnChildClickListener click = ReflectionHelpers.getField(doctors, "mOnChildClickListener");
        click.onChildClick(doctors, null, group, 0, 0);
        // The chooser's result code and intent go back to the admission screen as they are, and
        // the screen then shows the chosen doctor's name.
        shadowOf(in).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("蒋医生", ((TextView) in.findViewById(R.id.tv_doctor)).getText().toString());

        // The first entry goes to the batch, is removed there, and the user comes back for another.
        PatientTypedInActivity batch = batch(in);
        ListView rows = (ListView) batch.findViewById(R.id.lv_list);
        // Row 0 is the first patient's entry. The later one-row batch shows that deleting it
        // empties the batch before tv_add returns to the admission screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_delete).performClick();
        batch.findViewById(R.id.tv_add).performClick();
        // The batch result is delivered against the batch screen's own starting intent, which is
        // the request the admission screen made.
        shadowOf(in).receiveResult(batch.getIntent(), shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());

        type(in, "沈二", "9", "13051000013");
        final PatientTypedInActivity second = batch(in);
        // The single row shows that the deletion held and only the second patient reached this
        // batch.
        assertEquals(1, ((ListView) second.findViewById(R.id.lv_list)).getAdapter().getCount());
        second.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> second.isFinishing());

        List<Patient4Get> admitted = webService().getPatients(me.getUserId(), departId, 0).execute().body().getPatients();
        // Exactly one admitted patient shows that the deleted entry was never sent.
        assertEquals(1, admitted.size());
        assertEquals("沈二", admitted.get(0).getName());
        assertEquals("9", admitted.get(0).getBed());
        assertEquals(me.getUserId(), admitted.get(0).getMain());
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(XkmMainActivity.class.getName(), main.getComponent().getClassName());
        // With a default of 0, a missing pos extra fails this check.
        assertEquals(1, main.getIntExtra("pos", 0));
    }

    /**
     * Fills the three admission fields without submitting anything.
     */
    private static void type(HospitalInActivity in, String name, String bed, String phone) {
        ((EditText) in.findViewById(R.id.et_name)).setText(name);
        ((EditText) in.findViewById(R.id.et_bed)).setText(bed);
        ((EditText) in.findViewById(R.id.et_phone)).setText(phone);
    }

    /**
     * The ll_menu click starts the batch screen for a result, and the started intent is used to
     * build and set it up, so each call gives a new instance.
     */
    private static PatientTypedInActivity batch(HospitalInActivity in) {
        in.findViewById(R.id.ll_menu).performClick();
        Intent intent = shadowOf(in).getNextStartedActivityForResult().intent;
        ActivityController<PatientTypedInActivity> c = Robolectric.buildActivity(PatientTypedInActivity.class, intent);
        return c.setup().get();
    }
}
