/*
 * Walks the login screens under Robolectric: a manager with two departments picks one, an invited
 * doctor completes a profile, and the SMS code step refuses a wrong code. Base-class helpers
 * prepare the server state. Each test then builds the next activity from the intent the previous
 * screen started and asserts shared preferences and the user data the server returns at login.
 */
package com.zensara.xkm.jobs.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.ui.activity.RegistStepActivity;
import com.zensara.xkm.ui.activity.SingleListActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: logging in with an SMS code, choosing the department, completing an invited member's profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestSupport {

    @Test
    public void aManagerOfTwoDepartmentsChoosesOneAtLogin() throws Exception {
        registerDepartment("13010000001", "周主任");
        // Registering twice with the same phone leaves the user with two departments. The second
        // one is the department picked below.
        LoginerInfoVo user = registerDepartment("13010000001", "周主任");
        String second = user.getDepart().get(1).getId();

        Intent next = loginOnScreen("13010000001");
        assertEquals(SingleListActivity.class.getName(), next.getComponent().getClassName());
        // The chooser receives the departments as a parcelable list under the extra data.
        ArrayList<DepartVo> departs = next.getParcelableArrayListExtra("data");
        assertEquals(2, departs.size());

        SingleListActivity choose = Robolectric.buildActivity(SingleListActivity.class, next).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking row 1 picks the second department, whose id must become the stored departId.
        shadowOf(list).performItemClick(1);
        assertEquals(XkmMainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals(second, SharedPrefenceUtil.getString("departId", null));
        assertEquals(user.getUserId(), SharedPrefenceUtil.getString("userId", null));
    }

    @Test
    public void anInvitedDoctorCompletesNameAndPositionAfterLogin() throws Exception {
        LoginerInfoVo chief = registerDepartment("13010000011", "吴主任");
        addColleagues(chief, "郑医生", "13010000012", "33");

        Intent next = loginOnScreen("13010000012");
        assertEquals(RegistStepActivity.class.getName(), next.getComponent().getClassName());
        final RegistStepActivity step = Robolectric.buildActivity(RegistStepActivity.class, next).setup().get();
        EditText name = (EditText) step.findViewById(R.id.et_name);
        // The name given when the chief added the doctor is shown prefilled and is then replaced.
        assertEquals("郑医生", name.getText().toString());
        name.setText("郑一");
        step.findViewById(R.id.tv_commit).performClick();
        // A commit without a position is refused with the hint_choose_position toast.
        assertEquals(step.getString(R.string.hint_choose_position), ShadowToast.getTextOfLatestToast());

        step.findViewById(R.id.tv_choose).performClick();
        chooseInDialog(step, "position_normal", 0);
        shadowOf(step).setCurrentFocus(name); // the user is typing in the name field
        // The commit must still go through while the name field holds focus.
        step.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> shadowOf(step).peekNextStartedActivity() != null);
        assertEquals(XkmMainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        assertEquals("郑一", SharedPrefenceUtil.getString("name", null));
        LoginerInfoVo again = serverLogin("13010000012");
        // need 0 and the edited name in a fresh server login show that the profile was saved on
        // the server, not only locally.
        assertEquals(0, again.getNeed());
        assertEquals("郑一", again.getName());
    }

    @Test
    public void tickingTheAgreementAsksNoCodeAndAWrongCodeIsRefused() throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13010000021");
        CheckBox agree = (CheckBox) login.findViewById(R.id.cb_select);
        boolean agreed = agree.isChecked();
        login.findViewById(R.id.tv_choose).performClick();
        // The agreement box may start checked or unchecked. A click on tv_choose must flip it
        // either way, and the code button stays enabled.
        assertEquals(!agreed, agree.isChecked());
        assertTrue(login.findViewById(R.id.tv_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no code is held yet. The private code field is read by reflection.
        assertNull(ReflectionHelpers.getField(login, "code"));

        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ReflectionHelpers.getField(login, "code") != null);
        ((EditText) login.findViewById(R.id.et_password)).setText("x" + ReflectionHelpers.getField(login, "code"));
        login.findViewById(R.id.bt_sure).performClick();
        assertEquals(login.getString(R.string.ver_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefenceUtil.getString("userId", "").length() > 0);
    }
}
