/*
 * Admits a patient, creates a medical note for them on the server and saves a matching local note
 * row. It then opens the note's patient-info screen and edits the ID and note fields through the
 * screen that info starts for a result. Both the refreshed screen and the note stored on the
 * server are checked.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.ui.activity.MediPatientInfoActivity;
import com.zensara.xkm.ui.activity.PersonInfoMediActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 51, from a medical note: the patient's personal details shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class MedicalPatientInfoJobTest extends PatientJobSupport {

    @Test
    public void notePatientDetailsAreEdited() throws Exception {
        LoginerInfoVo me = loggedIn("13050000019", "戚医生");
        String patientId = admit("谢一", "13051000024", "8", me.getUserId());
        // initMedicalNote is called here only to get the note id. It is called again at the end to
        // read back the saved note text.
        String noteId = webService().initMedicalNote(me.getUserId(), patientId).execute().body().getNote().getId();
        // The medical notes sync keeps the note on the device.
        MedicalNoteModel local = new MedicalNoteModel();
        local.setNoteId(noteId);
        local.setPatientId(patientId);
        local.setDoctorId(me.getUserId());
        local.setName("谢一");
        // The local row ties note, patient and doctor together. It is saved before the info screen
        // is built.
        local.save();

        // The extras give the screen sub=false, the note id under "note" and the patient id under
        // "data".
        final MediPatientInfoActivity info = Robolectric.buildActivity(MediPatientInfoActivity.class,
                new Intent().putExtra("sub", false).putExtra("note", noteId).putExtra("data", patientId)).setup().get();
        // The screen is ready once the patient's name shows; only then is commit clicked.
        waitFor(() -> "谢一".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        info.findViewById(R.id.tv_commit).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;

        final PersonInfoMediActivity edit = Robolectric.buildActivity(PersonInfoMediActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_id)).setText("H2026");
        ((EditText) edit.findViewById(R.id.et_note)).setText("青霉素过敏");
        edit.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> edit.isFinishing());
        // The edit screen's result goes back under its start intent, so the info screen shows the
        // new ID without being rebuilt.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("H2026", ((TextView) info.findViewById(R.id.tv_id)).getText().toString());
        // The note text typed on the edit screen must now be the server note's text.
        assertEquals("青霉素过敏", webService().initMedicalNote(me.getUserId(), patientId).execute().body().getNote().getNote());
    }
}
