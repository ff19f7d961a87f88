package com.zensara.xkm.jobs.medical;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.NewMedicalNoteActivity;
import com.zensara.xkm.ui.fragment.PopMenuList;
import com.zensara.xkm.entity.MedicalNote4Create;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.activity.CpnChoosePatientsActivity;
import com.zensara.xkm.entity.PublicContent;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.MedicalNoteVo;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The medical area's shared steps: note entries made on the server, the patient chooser and the note type menu. */
abstract class MedicalJobSupport extends AppTestSupport {

    /** Waits for network replies until the target screen is started. */
    static Intent awaitStarted(Activity from, Class<?> target) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextStarted(from, target)) != null);
        return found[0];
    }

    /** Ticks a patient among "my patients" in the patient chooser, once the list holds all of them. */
    static void pickMyPatient(CpnChoosePatientsActivity choose, String name, final int count) throws Exception {
        final ListView mine = (ListView) ((ViewPager) choose.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv_list);
        // The list is filled from the local table, then again after the server's answer is stored:
        // a tick before the last refill would be lost, so wait until the rows stay the same.
        Object rows = null;
        long still = System.currentTimeMillis();
        for (long end = still + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Object now = mine.getAdapter() == null || mine.getAdapter().getCount() != count ? null : mine.getAdapter().getItem(0);
            if (now == null || now != rows) {
                rows = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - still > 1000) {
                break;
            }
        }
        for (int i = 0; i < count; i++) {
            PatientInfo patient = (PatientInfo) mine.getAdapter().getItem(i);
            if (name.equals(patient.getName())) {
                mine.performItemClick(null, i, i);
                assertTrue(patient.isChecked());
                return;
            }
        }
        fail("no patient " + name);
    }

    /** Ticks a patient in the chooser that the screen has just started, and hands the choice back to it. */
    static void choosePatient(Activity from, String name, int count) throws Exception {
        Intent toChoose = started(from, CpnChoosePatientsActivity.class);
        CpnChoosePatientsActivity choose = Robolectric.buildActivity(CpnChoosePatientsActivity.class, toChoose).setup().get();
        pickMyPatient(choose, name, count);
        choose.findViewById(R.id.confirm_btn).performClick();
        shadowOf(from).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    /** Picks a type from the note editor's type menu, as a user taps it. */
    static void chooseType(NewMedicalNoteActivity editor, int position) {
        editor.findViewById(R.id.tv_choose).performClick();
        ListView menu = ((PopMenuList) ReflectionHelpers.getField(editor, "popMenuList")).getListView();
        menu.performItemClick(null, position, position);
    }

    /** Writes an entry (text and images) into the doctor's note on the patient, as another device of the doctor would. */
    static MedicalNoteVo entry(String doctorId, String patientId, String content, String... images) throws Exception {
        MedicalNote4Create c = new MedicalNote4Create();
        c.setDoctorId(doctorId);
        c.setPatientId(patientId);
        c.setType("病程");
        PublicContent text = new PublicContent();
        text.message = content;
        text.imageUrls = Arrays.asList(images);
        c.setContent(JSONUtil.toJson(text));
        MedicalNoteVo vo = webService().createMedicalNote(c, 0).execute().body();
        assertEquals("1", vo.getResponseMsg());
        return vo;
    }
}
