/*
 * Creates a patient group through the group edit screen's add dialog, then moves an admitted
 * patient into it with the allot screen. Both the group's members on the server and the grouped
 * list screen are checked. Every screen is built directly with Robolectric, and each step waits on
 * a list count before the next.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.ui.activity.AllotGroupActivity;
import com.zensara.xkm.ui.activity.GroupPatientsActivity;
import com.zensara.xkm.ui.activity.PatientGroupEditActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 58: a group of my patients created, a patient moved into it, the groups listed (nothing in the app opens these screens). */
@RunWith(RobolectricTestRunner.class)
public class PatientGroupsJobTest extends PatientJobSupport {

    @Test
    public void patientIsMovedIntoANewGroup() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000018", "陶医生");
        final String patientId = admit("姜一", "13051000023", "7", me.getUserId());

        final PatientGroupEditActivity edit = Robolectric.buildActivity(PatientGroupEditActivity.class, new Intent()).setup().get();
        // The add button shows a dialog. Its name field and sure button are reached through the
        // latest alert dialog.
        edit.findViewById(R.id.tv_add).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name)).setText("重点");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
        final ListView groups = (ListView) edit.findViewById(R.id.lv_list);
        // One row means the new group has been saved and listed.
        waitFor(() -> groups.getAdapter().getCount() == 1);

        // My patients' list stores the patients locally, where the grouped list reads them.
        XkmMainActivity main = mainAt(4);
        final ListView list = list(main, 4, R.id.lv_list);
        // Waiting for the header and the one patient row makes sure that load has run before the
        // grouped screen is built.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The "data" extra is the patient id to allot. The one choice listed is the group just
        // created.
        final AllotGroupActivity allot = Robolectric.buildActivity(AllotGroupActivity.class,
                new Intent().putExtra("data", patientId)).setup().get();
        final ListView choices = (ListView) allot.findViewById(R.id.lv_list);
        waitFor(() -> choices.getAdapter().getCount() == 1);
        // Picking row 0 selects the only group. Commit then sends the membership and finishes the
        // screen.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        allot.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> allot.isFinishing());
        // Groups of type PATIENT since time 0. The first group's first member must be the admitted
        // patient.
        List<GroupModel> onServer = webService().getGroupByTime(me.getUserId(), GroupModel.GroupType.PATIENT, 0).execute().body().getGroups();
        assertEquals(patientId, onServer.get(0).getMembers().get(0).getUserId());

        GroupPatientsActivity grouped = Robolectric.buildActivity(GroupPatientsActivity.class, new Intent()).setup().get();
        final ExpandableListView lists = (ExpandableListView) grouped.findViewById(R.id.lv_list);
        // Both counts are awaited together: one group with one child.
        waitFor(() -> lists.getExpandableListAdapter().getGroupCount() == 1 && lists.getExpandableListAdapter().getChildrenCount(0) == 1);
        // The child item is a MyPatientModel, whose name must be the admitted patient's.
        assertEquals("姜一", ((MyPatientModel) lists.getExpandableListAdapter().getChild(0, 0)).getName());
    }
}
