/*
 * Tests the medical note detail screen. Two entries are made on the server, the second with one
 * image, and the note is opened from the first page of the note list. The test then sets the
 * admission diagnosis through the disease list and deletes an entry from a long-press menu. After
 * each change it reads the note back with initMedicalNote to confirm the server copy. The second
 * test opens a patient's health record as the profile does and expects one entry from each doctor.
 */
package com.zensara.xkm.jobs.medical;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.DiseaseListActivity;
import com.zensara.xkm.ui.activity.HealthRecordActivity;
import com.zensara.xkm.ui.activity.MedicalDetailActivity;
import com.zensara.xkm.ui.activity.MedicalNoteActivity;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MedicalNoteVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 64: reading a note, editing its admission diagnosis, deleting an entry. */
@RunWith(RobolectricTestRunner.class)
public class MedicalDetailJobTest extends MedicalJobSupport {

    @Test
    public void aNoteOpensWithItsEntriesTakesADiagnosisAndLosesAnEntry() throws Exception {
        LoginerInfoVo me = loggedIn("13060000021", "王医生");
        String patient = admit("赵六", "13061000021", "3", me.getUserId());
        entry(me.getUserId(), patient, "入院查体");
        // The id returned for the second entry is used as the note id, which the detail screen
        // must pass on as "note".
        String noteId = entry(me.getUserId(), patient, "复查", "/uploads/xkm/note/ct.jpg").getId();

        MedicalNoteActivity notes = Robolectric.buildActivity(MedicalNoteActivity.class).setup().get();
        final ListView list = (ListView) ((ViewPager) notes.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv_list);
        // Both entries go into the same doctor's note on the patient, so the first pager page
        // lists one note.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        final MedicalDetailActivity detail = Robolectric.buildActivity(MedicalDetailActivity.class,
                started(notes, MedicalDetailActivity.class)).setup().get();
        final ExpandableListView entries = (ExpandableListView) detail.findViewById(R.id.lv_list);
        waitFor(() -> entries.getExpandableListAdapter().getGroupCount() == 2);
        // Group 0 is the entry that has the image, and its child grid shows that one image.
        assertEquals(1, ((GridView) entries.getExpandableListAdapter().getChildView(0, 0, true, null, entries)
                .findViewById(R.id.gv_images)).getAdapter().getCount()); // the entry's image

        detail.findViewById(R.id.ll_in).performClick();
        Intent toDiseases = started(detail, DiseaseListActivity.class);
        assertEquals(noteId, toDiseases.getStringExtra("note"));
        DiseaseListActivity diseases = Robolectric.buildActivity(DiseaseListActivity.class, toDiseases).setup().get();
        ((EditText) diseases.findViewById(R.id.et_search)).setText("肺炎");
        diseases.findViewById(R.id.tv_add).performClick();
        // Text typed into the search field is added as a diagnosis, and commit saves it on the
        // server before the screen finishes.
        diseases.findViewById(R.id.tv_commit).performClick();
        waitFor(diseases::isFinishing);
        assertEquals("肺炎", webService().initMedicalNote(me.getUserId(), patient).execute().body().getNote().getIns());
        shadowOf(detail).receiveResult(toDiseases, Activity.RESULT_OK, shadowOf(diseases).getResultIntent());
        assertEquals("肺炎", ((TextView) detail.findViewById(R.id.tv_in_content)).getText().toString());

        entries.getExpandableListAdapter().getGroupView(0, true, null, entries).performLongClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor(() -> entries.getExpandableListAdapter().getGroupCount() == 1);
        MedicalNoteVo stored = webService().initMedicalNote(me.getUserId(), patient).execute().body();
        // The server note must now hold one item, the first entry.
        assertEquals(1, stored.getItems().size());
        assertTrue(stored.getItems().get(0).getContent().contains("入院查体"));
    }

    @Test
    public void aPatientsHealthRecordGathersEveryDoctorsEntries() throws Exception {
        LoginerInfoVo me = loggedIn("13060000081", "王主任");
        String other = colleague(me, "陈医生", "13060000082", 33);
        String patient = admit("卫三", "13061000081", "8", me.getUserId());
        entry(me.getUserId(), patient, "查房");
        entry(other, patient, "会诊");

        // As the patient's profile opens it (PatientInfoActivity, tv_health).
        Intent intent = new Intent(app(), HealthRecordActivity.class)
                .putExtra("data", patient).putExtra("note", false).putExtra("name", "卫三");
        // The record is opened with the patient id under "data", "note" set to false and the
        // patient's name.
        HealthRecordActivity record = Robolectric.buildActivity(HealthRecordActivity.class, intent).setup().get();
        final ExpandableListView entries = (ExpandableListView) record.findViewById(R.id.lv_list);
        // Two groups are expected, one for each doctor's entry on this patient.
        waitFor(() -> entries.getExpandableListAdapter().getGroupCount() == 2);
    }
}
