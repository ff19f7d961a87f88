/*
 * Discharges two admitted patients from the discharge screen, one under the default tab and one
 * after switching to radio1. Each patient's out value is then read back from the server by name.
 * An empty commit must first be refused with a toast, and the screen must start the main screen
 * when it finishes.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.ui.activity.HospitalOutActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 55: discharging patients today and tomorrow from the work grid's 办理出院. */
@RunWith(RobolectricTestRunner.class)
public class HospitalOutJobTest extends PatientJobSupport {

    @Test
    public void patientsAreDischargedTodayAndTomorrow() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000010", "韩医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        admit("杨一", "13051000014", "1", me.getUserId());
        admit("杨二", "13051000015", "2", me.getUserId());

        final HospitalOutActivity out = Robolectric.buildActivity(HospitalOutActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) out.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        out.findViewById(R.id.tv_commit).performClick();
        assertEquals("您还未选中任何患者...", ShadowToast.getTextOfLatestToast());

        // Row 0 is selected under the tab shown at start.
        list.performItemClick(null, 0, 0);
        ((RadioGroup) out.findViewById(R.id.rg_tabs)).check(R.id.radio1);
        // Row 1 is selected after the tab switch. The values 1 and 2 checked below show that the
        // tab active at click time sets each patient's discharge.
        list.performItemClick(null, 1, 1);
        out.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> out.isFinishing());

        // Out values are keyed by patient name, so the check does not depend on the server's
        // order. 杨一 must be 1 and 杨二 must be 2.
        Map<String, Integer> states = new HashMap<>();
        for (Patient4Get p : webService().getPatients(me.getUserId(), departId, 0).execute().body().getPatients()) {
            states.put(p.getName(), p.getOut());
        }
        assertEquals(Integer.valueOf(1), states.get("杨一"));
        assertEquals(Integer.valueOf(2), states.get("杨二"));
        Intent main = shadowOf(out).getNextStartedActivity();
        assertEquals(XkmMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
