/*
 * Walks from the notes screen's menu, through patient choice, into the note editor, and then
 * checks what the web service stored. The editor refuses to save until a type is chosen. After a
 * valid save it opens the detail screen, carrying the patient id and the new note's id.
 */
package com.zensara.xkm.jobs.medical;

import android.content.Intent;
import android.widget.EditText;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.CpnChoosePatientsActivity;
import com.zensara.xkm.ui.activity.MedicalDetailActivity;
import com.zensara.xkm.ui.activity.MedicalNoteActivity;
import com.zensara.xkm.ui.activity.NewMedicalNoteActivity;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MedicalNoteVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 63: a new note for a patient chosen from my patients, with text, date and type. */
@RunWith(RobolectricTestRunner.class)
public class NewMedicalNoteJobTest extends MedicalJobSupport {

    @Test
    public void aNoteWrittenForAChosenPatientIsStoredAndOpened() throws Exception {
        LoginerInfoVo me = loggedIn("13060000011", "王医生");
        String patient = admit("李四", "13061000011", "7", me.getUserId());

        MedicalNoteActivity notes = Robolectric.buildActivity(MedicalNoteActivity.class).setup().get();
        notes.findViewById(R.id.iv_menu).performClick();
        final CpnChoosePatientsActivity choose = Robolectric.buildActivity(CpnChoosePatientsActivity.class,
                started(notes, CpnChoosePatientsActivity.class)).setup().get();
        // pickMyPatient ticks the named patient; confirming must forward that patient's id to the
        // editor as the "patient" extra.
        pickMyPatient(choose, "李四", 1);
        choose.findViewById(R.id.confirm_btn).performClick();

        Intent toEditor = started(choose, NewMedicalNoteActivity.class);
        assertEquals(patient, toEditor.getStringExtra("patient"));
        final NewMedicalNoteActivity editor = Robolectric.buildActivity(NewMedicalNoteActivity.class, toEditor).setup().get();
        editor.findViewById(R.id.tv_commit).performClick();
        // Committing before any type is chosen only shows this toast; the later awaitStarted shows
        // that no detail screen is opened by it.
        assertEquals("请选择备忘类型...", ShadowToast.getTextOfLatestToast());

        // Type choice 1 is the one the stored item later reports as "化验".
        chooseType(editor, 1);
        ((EditText) editor.findViewById(R.id.et_content)).setText("血常规正常");
        editor.findViewById(R.id.tv_commit).performClick();
        // Saving is asynchronous, so the started detail intent is awaited instead of read at once.
        Intent detail = awaitStarted(editor, MedicalDetailActivity.class);
        assertEquals(patient, detail.getStringExtra("patient"));
        // initMedicalNote for the same doctor and patient returns the saved note, so its id must
        // equal the detail intent's "note" extra.
        MedicalNoteVo stored = webService().initMedicalNote(me.getUserId(), patient).execute().body();
        assertEquals(stored.getId(), detail.getStringExtra("note"));
        assertEquals("化验", stored.getItems().get(0).getType());
        // The check uses contains, not equals, so the stored content only has to include the typed
        // text.
        assertTrue(stored.getItems().get(0).getContent().contains("血常规正常"));
    }
}
