/*
 * Starts EditWorktimeActivity with a JSON week in its "data" extra that holds only a Monday
 * forenoon. Committing with nothing changed gives a toast. Tapping row 1's afternoon icon and
 * committing finishes the screen with RESULT_OK. The new JSON is returned in the result's "data"
 * extra, and the same string is stored as the doctor's worktime on the server.
 */
package com.zensara.xkm.jobs.roster;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.EditWorktimeActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visiting card's office hours: a doctor adds Tuesday afternoon to her week. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest extends AppTestSupport {

    @Test
    public void doctorAddsTuesdayAfternoonAndTheCardGetsTheWeekBack() throws Exception {
        LoginerInfoVo doctor = loggedIn("13070005000", "赵医生");
        // Each period is a 0 or 1 flag under a weekday label.
        String before = "[{\"forenoon\":1,\"afternoon\":0,\"night\":0,\"label\":\"MON\"}]";
        Intent intent = new Intent(app(), EditWorktimeActivity.class).putExtra("data", before);
        EditWorktimeActivity activity = Robolectric.buildActivity(EditWorktimeActivity.class, intent).setup().get();

        // Nothing changed yet: nothing is sent.
        activity.findViewById(R.id.tv_commit).performClick();
        assertEquals("您还没有修改出诊时间", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // Row 1 is Tuesday, as the TUES entry checked below shows.
        NurseRosterTest.row(list, 1).findViewById(R.id.iv_afternoon).performClick();
        activity.findViewById(R.id.tv_commit).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String sent = shadowOf(activity).getResultIntent().getStringExtra("data");
        // contains is used, so the order of entries and any other days are not checked.
        assertTrue(sent, sent.contains("{\"forenoon\":1,\"afternoon\":0,\"night\":0,\"label\":\"MON\"}"));
        assertTrue(sent, sent.contains("{\"forenoon\":0,\"afternoon\":1,\"night\":0,\"label\":\"TUES\"}"));
        String departId = SharedPrefenceUtil.getString("departId", null);
        // The server holds exactly the string that was returned.
        assertEquals(sent, webService().getDoctorInfo(departId, doctor.getUserId()).execute().body().getWorktime());
    }
}
