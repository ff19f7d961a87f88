/*
 * Drives the add-patient screen opened from the main screen's add button, then checks the result
 * on the server rather than in the UI. An empty commit must first raise the name hint. One patient
 * is then typed and added, and a second is handed back as if from a contact picker. The commit
 * label must count both, and after commit the web service must list exactly two of the user's
 * patients, with the main screen started at pos 0.
 */
package com.zensara.xkm.jobs.patient;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.AddMyPatientActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cynodex.com.tools.contact.ContactBean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: adding private patients, typed and picked from the contacts, from the main screen's add button on my patients. */
@RunWith(RobolectricTestRunner.class)
public class AddMyPatientJobTest extends PatientJobSupport {

    @Test
    public void typedAndPickedPatientsBecomeMyPatients() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000008", "褚医生");
        // Read after the login step and reused as the department argument of the closing
        // getMyPatients query.
        final String departId = SharedPrefenceUtil.getString("departId", null);
        XkmMainActivity home = mainAt(XkmMainActivity.MY_PATIENTS);
        home.findViewById(R.id.iv_add).performClick();
        final AddMyPatientActivity add = Robolectric.buildActivity(AddMyPatientActivity.class,
                started(home, AddMyPatientActivity.class)).setup().get();

        add.findViewById(R.id.tv_commit).performClick();
        assertEquals(add.getString(R.string.hint_input_name), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_name)).setText("卫一");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13051000010");
        add.findViewById(R.id.tv_add).performClick();

        add.findViewById(R.id.tv_menu).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<ContactBean> picked = new ArrayList<>();
        picked.add(new ContactBean("卫二", "13051000011"));
        // The picker screen is never built. Its result is sent by hand as a ContactBean list under
        // the data key, and the add screen takes it as picked contacts.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked));
        // The count 2 is the typed entry added through tv_add plus the single picked contact.
        assertEquals("确定(2)", ((TextView) add.findViewById(R.id.tv_commit)).getText().toString());

        add.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals(2, webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().size());
        Intent main = shadowOf(add).getNextStartedActivity();
        assertEquals(XkmMainActivity.class.getName(), main.getComponent().getClassName());
        // The -1 default makes a missing pos extra fail instead of passing as 0.
        assertEquals(0, main.getIntExtra("pos", -1));
    }
}
