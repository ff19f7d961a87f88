package com.zensara.xkm.jobs.patient;

import android.os.Looper;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patients area's shared steps: admitting patients on the server and opening the main screen's pages. */
abstract class PatientJobSupport extends AppTestSupport {

    /** Admits a patient to the signed-in user's department, with the given attending doctor. */
    static PatientsRespVo admit(String name, String phone, String bed, String doctorId) throws Exception {
        PatientForAdded p = new PatientForAdded();
        p.setName(name);
        p.setPhone(phone);
        p.setBedNumber(bed);
        p.setDoctorId(doctorId);
        List<PatientForAdded> list = new ArrayList<>();
        list.add(p);
        PatientListVo vo = new PatientListVo();
        vo.setDepartmentId(SharedPrefenceUtil.getString("departId", null));
        vo.setList(list);
        PatientsRespVo body = webService().addPatients(vo).execute().body();
        assertEquals("1", body.getResponseMsg());
        return body;
    }

    /** A colleague the signed-in manager invites to the department (type 33: a doctor); returns the colleague's id. */
    static String colleague(String phone, String name) throws Exception {
        return colleague(phone, name, 33);
    }

    /** A colleague of the given type (341: an office nurse) the signed-in manager invites. */
    static String colleague(String phone, String name, int type) throws Exception {
        cynodex.com.tools.contact.ContactBean bean = new cynodex.com.tools.contact.ContactBean(name, phone);
        bean.setType(type);
        com.zensara.xkm.vo.InviteMembersVo vo = new com.zensara.xkm.vo.InviteMembersVo();
        vo.setDoctorId(SharedPrefenceUtil.getString("userId", null));
        vo.setDepartmentId(SharedPrefenceUtil.getString("departId", null));
        vo.setUsers(java.util.Collections.singletonList(bean));
        assertEquals("1", webService().inviteDeptMembers(vo).execute().body().getResponseMsg());
        return serverLogin(phone).getUserId();
    }

    /** Signs a colleague in on this device, as the login screen stores the session. */
    static void signInAs(String phone) throws Exception {
        com.zensara.xkm.vo.LoginerInfoVo user = serverLogin(phone);
        user.setPhone(phone);
        user.putValues(true);
        app().initActiveAndroid(phone);
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /** The main screens a test opened are closed after it, so their pages stop listening. */
    @org.junit.After
    public void closeMainScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
    }

    static XkmMainActivity mainAt(int page) {
        org.robolectric.android.controller.ActivityController<XkmMainActivity> c = Robolectric.buildActivity(XkmMainActivity.class).setup();
        opened.add(c);
        XkmMainActivity main = c.get();
        main.showPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static android.support.v4.app.Fragment page(XkmMainActivity main, int page) {
        return main.getSupportFragmentManager().findFragmentByTag("fragment_" + page);
    }

    /** Chooses a label in the row menu (PatientManageDialog) a patient list fragment shows. */
    static void chooseMenu(android.support.v4.app.Fragment fragment, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                fragment.getChildFragmentManager().findFragmentByTag("patient");
        ListView menus = (ListView) dialog.getView().findViewById(R.id.lv_menus);
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            if (label.equals(menus.getAdapter().getItem(i))) {
                menus.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu " + label);
    }

    /** Confirms the latest NormalNoteDialog. */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
    }

    /** Clicks the list row holding the name and returns the screen it starts. */
    static android.content.Intent openRow(android.app.Activity host, ListView list, String name, Class<?> target) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                android.content.Intent intent;
                while ((intent = shadowOf(host).getNextStartedActivity()) != null) {
                    if (target.getName().equals(intent.getComponent().getClassName())) return intent;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    static ListView list(XkmMainActivity main, int page, int id) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("fragment_" + page).getView().findViewById(id);
    }
}
