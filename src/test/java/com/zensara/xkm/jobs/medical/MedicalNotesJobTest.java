package com.zensara.xkm.jobs.medical;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.MedicalNoteActivity;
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

        MedicalNoteActivity activity = Robolectric.buildActivity(MedicalNoteActivity.class).setup().get();
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(webService().getMedicalNoteByDoctor(me.getUserId(), 0).execute().body().getNotes().isEmpty());
    }
}
