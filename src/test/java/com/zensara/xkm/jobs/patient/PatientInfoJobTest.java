/*
 * Covers two cases on the patient profile screen. In the first, the doctor has one own in-patient
 * and follows another doctor's patient. The own patient's profile dials the phone, sets an alias
 * that shows on screen and on the server, and refuses removal with a toast. The followed patient's
 * profile removes that patient and closes. In the second, a followed patient without a local row
 * is opened from page 5, and an alias can be set there too. The menu helper clicks a popup item by
 * position.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.ui.fragment.PopMenuList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 51: a patient's profile from my patients: call, alias, removal (refused for one's own in-patient). */
@RunWith(RobolectricTestRunner.class)
public class PatientInfoJobTest extends PatientJobSupport {

    @Test
    public void profileCallsSetsAnAliasAndRemovesAFollowedPatient() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000006", "吴医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        admit("郑一", "13051000006", "3", me.getUserId());
        // This patient's main doctor is another doctor, so the logged-in doctor only follows them
        // through addMyPatient below.
        String borrowed = admit("郑二", "13051000007", "4", "Doctor_1");
        FriendVo follow = new FriendVo();
        follow.setId(me.getUserId());
        follow.setFriendId(borrowed);
        follow.setDepartId(departId);
        // The doctor's id is the follower and the patient's id the friend. A response of "1" is
        // taken as success.
        assertEquals("1", webService().addMyPatient(follow).execute().body().getResponseMsg());

        XkmMainActivity main = mainAt(4);
        final ListView list = list(main, 4, R.id.lv_list);
        // Three rows: the header and the two patients.
        waitFor(() -> list.getAdapter().getCount() == 3);

        final PatientInfoActivity own = Robolectric.buildActivity(PatientInfoActivity.class,
                openRow(main, list, "郑一", PatientInfoActivity.class)).setup().get();
        // The profile counts as loaded once the main doctor line is filled, and the clicks below
        // start only after that.
        waitFor(() -> "主管医生: 吴医生".equals(((TextView) own.findViewById(R.id.tv_doctor)).getText().toString()));

        // bt_complete here starts an ACTION_DIAL intent whose data is a tel: URI with the
        // patient's phone number.
        own.findViewById(R.id.bt_complete).performClick();
        Intent dial = shadowOf(own).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13051000006", dial.getDataString());

        // Menu position 0 opens the alias dialog, and position 1 asks to confirm removal.
        menu(own, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name)).setText("老郑");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(() -> "(老郑)".equals(((TextView) own.findViewById(R.id.tv_note)).getText().toString()));
        // The first entry from getMyPatients is used as the own patient's id for the server lookup
        // of the note.
        String ownId = webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().get(0).getId();
        assertEquals("老郑", webService().getPatientInfo(departId, me.getUserId(), ownId).execute().body().getNote());

        // One's own in-patient can't be removed.
        menu(own, 1);
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不能删除"));

        final PatientInfoActivity other = Robolectric.buildActivity(PatientInfoActivity.class,
                openRow(main, list, "郑二", PatientInfoActivity.class)).setup().get();
        menu(other, 1);
        confirm();
        // Removing the followed patient finishes its profile, leaving one patient on the server
        // list.
        waitFor(() -> other.isFinishing());
        assertEquals(1, webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().size());
    }

    @Test
    public void aliasForAFollowedPatientOpenedFromTheDepartmentList() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000916", "吴医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        String patient = admit("郑三", "13051000916", "5", "Doctor_1");
        // Another doctor's patient, followed elsewhere: no MyPatientModel row for me on this device.
        FriendVo follow = new FriendVo();
        follow.setId(me.getUserId());
        follow.setFriendId(patient);
        follow.setDepartId(departId);
        assertEquals("1", webService().addMyPatient(follow).execute().body().getResponseMsg());

        XkmMainActivity main = mainAt(5);
        final ListView list = list(main, 5, R.id.lv_list);
        // openRow skips row 0, so the followed patient is found in the second of the two rows on
        // page 5.
        waitFor(() -> list.getAdapter().getCount() == 2);
        final PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                openRow(main, list, "郑三", PatientInfoActivity.class)).setup().get();
        // The menu icon must be shown even though no local row exists for this patient.
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_menu).getVisibility());

        menu(info, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name)).setText("三哥");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(() -> "(三哥)".equals(((TextView) info.findViewById(R.id.tv_note)).getText().toString()));
        // Besides the on-screen alias, the latest toast must be the success message.
        assertEquals("设置备注成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("三哥", webService().getPatientInfo(departId, me.getUserId(), patient).execute().body().getNote());
    }

    /**
     * Clicks the menu icon, then reads the private menuList popup by reflection. The item at the
     * given position is clicked with a null view.
     */
    private static void menu(PatientInfoActivity activity, int item) {
        activity.findViewById(R.id.iv_menu).performClick();
        PopMenuList menu = ReflectionHelpers.getField(activity, "menuList");
        menu.getListView().performItemClick(null, item, item);
    }
}
