/*
 * Drives the medical-notes screens end to end under Robolectric, first for my own notes and then
 * for a subordinate's notes. Each test seeds a logged-in doctor, an admitted patient and a note
 * entry. It then walks the pager, search and detail screens, building each screen from the intent
 * its predecessor launched. Lists fill asynchronously, so rows are polled for with waitFor instead
 * of being read at once. The results are checked on screen and, for the delete, through a direct
 * web-service call.
 */
package com.zensara.xkm.jobs.medical;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.DiseaseListActivity;
import com.zensara.xkm.ui.activity.MedicalDetail4NetActivity;
import com.zensara.xkm.ui.activity.MedicalDetailActivity;
import com.zensara.xkm.ui.activity.MedicalNoteActivity;
import com.zensara.xkm.ui.activity.MedicalSearchActivity;
import com.zensara.xkm.ui.activity.MediPatientInfoActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 62: my notes and my subordinates' notes, search, delete. */
@RunWith(RobolectricTestRunner.class)
public class MedicalNotesJobTest extends MedicalJobSupport {

    @Test
    public void myNotesAreListedAndALongPressDeletesOne() throws Exception {
        LoginerInfoVo me = loggedIn("13060000001", "王医生");
        String patient = admit("张三", "13061000001", "12", me.getUserId());
        entry(me.getUserId(), patient, "发热三天");

        // setup() takes the activity through create, start and resume, so the pager's pages exist
        // before the list is looked up; page 0 holds my own notes.
        MedicalNoteActivity activity = Robolectric.buildActivity(MedicalNoteActivity.class).setup().get();
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv_list);
        // The adapter fills after a network load, so the count is polled; exactly one row is
        // expected for the single entry seeded above.
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.iv_search).performClick();
        // The search screen is built from the intent the notes screen just launched, so it
        // receives whatever extras that click put on it.
        MedicalSearchActivity search = Robolectric.buildActivity(MedicalSearchActivity.class,
                started(activity, MedicalSearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("张");
        final ListView found = (ListView) search.findViewById(R.id.lv_list);
        waitFor(() -> found.getAdapter().getCount() == 1 + 1); // the header and one patient
        // Position 1 skips the header at position 0 and picks the only patient; the detail screen
        // must receive the same patient id that admit returned.
        found.performItemClick(null, 1, 1);
        assertEquals(patient, started(search, MedicalDetailActivity.class).getStringExtra("patient"));

        // The long-click listener is called directly with the row built above. The first child of
        // the dialog's content is then clicked as the delete action. Afterwards the list and page
        // 0 of my notes on the web service must both be empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(webService().getMedicalNoteByDoctor(me.getUserId(), 0).execute().body().getNotes().isEmpty());
    }

    @Test
    public void mySubordinatesNotesAreOnTheSecondTabAndOpenReadOnly() throws Exception {
        LoginerInfoVo me = loggedIn("13060000071", "王主任");
        // The note belongs to the subordinate and not to me, so it is looked for on the second
        // tab.
        String junior = subordinate(me, "陈医生", "13060000072");
        String patient = admit("钱二", "13061000071", "4", junior);
        entry(junior, patient, "夜间咳嗽");

        MedicalNoteActivity activity = Robolectric.buildActivity(MedicalNoteActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.rb_tab2);
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // A subordinate's row adds the owning doctor's name after two spaces, which tells it apart
        // from a row of my own.
        assertEquals("钱二  (医生: 陈医生)", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // A subordinate's note opens the network-backed detail screen, not the
        // MedicalDetailActivity used for my own notes.
        list.performItemClick(row, 0, 0);
        MedicalDetail4NetActivity detail = Robolectric.buildActivity(MedicalDetail4NetActivity.class,
                started(activity, MedicalDetail4NetActivity.class)).setup().get();
        final ExpandableListView entries = (ExpandableListView) detail.findViewById(R.id.lv_list);
        // One group is expected for the single entry; child 0 of group 0 carries the entry's text.
        waitFor(() -> entries.getExpandableListAdapter().getGroupCount() == 1);
        android.view.View entry = entries.getExpandableListAdapter().getChildView(0, 0, true, null, entries);
        assertEquals("夜间咳嗽", ((TextView) entry.findViewById(R.id.tv_content)).getText().toString());
        detail.findViewById(R.id.ll_in).performClick();
        // The disease list must get a true "sub" extra; because the default passed here is false,
        // a missing extra fails the assertion.
        assertTrue(started(detail, DiseaseListActivity.class).getBooleanExtra("sub", false));
        detail.findViewById(R.id.tv_note).performClick(); // the patient's details, no age yet
        MediPatientInfoActivity info = Robolectric.buildActivity(MediPatientInfoActivity.class,
                started(detail, MediPatientInfoActivity.class)).setup().get();
        assertEquals("钱二", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        // The search's subordinates' tab finds the note once the tab's refresh has stored it.
        activity.findViewById(R.id.iv_search).performClick();
        MedicalSearchActivity search = Robolectric.buildActivity(MedicalSearchActivity.class,
                started(activity, MedicalSearchActivity.class)).setup().get();
        ((RadioGroup) search.findViewById(R.id.radioGroup)).check(R.id.rb_sub);
        final EditText box = (EditText) search.findViewById(R.id.et_search);
        final ListView found = (ListView) search.findViewById(R.id.lv_list);
        // A single edit may run the search before the data is stored, so the text is set again on
        // each poll. Polling stops once the header and one patient are listed.
        waitFor(() -> {
            if (found.getAdapter().getCount() == 1 + 1) return true; // the header and the patient
            box.setText("钱"); // typed again until then
            return false;
        });
    }
}
