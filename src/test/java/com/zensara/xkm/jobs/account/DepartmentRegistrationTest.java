/*
 * Drives the department registration screens under Robolectric and checks the screens that get
 * started as well as the state left on the test server and in shared preferences. Each test
 * prepares a user through base-class helpers and builds each activity from the intent the previous
 * screen started. It then fills EditTexts, clicks views and asserts toasts, started intents or
 * server data. After a submit, waitFor is given a condition, such as a started activity or a
 * finishing screen, before any result is read. Each test uses a different phone number.
 */
package com.zensara.xkm.jobs.account;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.jobs.colleague.AddMembersTest;
import com.zensara.xkm.ui.activity.AddMasterActivity;
import com.zensara.xkm.ui.activity.CertificationInfoActivity;
import com.zensara.xkm.ui.activity.ContactSelectActivity;
import com.zensara.xkm.ui.activity.CreateDepartmentNewActivity;
import com.zensara.xkm.ui.activity.DeptCertificationActivity;
import com.zensara.xkm.ui.activity.MainNoCertificateActivity;
import com.zensara.xkm.ui.activity.RegisterDeptActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cynodex.com.tools.album.ChoosePhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-6: registering a department with a certificate photo, naming its managers, resubmitting certification. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentRegistrationTest extends AccountTestSupport {

    /** Clicks the screen's photo button and answers the picker with a new image file. */
    static void pickPhoto(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The click must start the photo picker, which the next assertion checks. The same intent
        // is then used to hand the result back to the screen.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChoosePhotoActivity.class.getName(), picker.getComponent().getClassName());
        // System.nanoTime in the name gives every call its own file in the cache directory.
        File photo = new File(screen.getCacheDir(), "certificate" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a few bytes so the file exists and is not empty.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        // Delivers RESULT_OK to the screen, with the file's absolute path under the extra data and
        // mode 1.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("data", photo.getAbsolutePath()).putExtra("mode", 1));
    }

    @Test
    public void aNewUserRegistersADepartmentWithACertificatePhoto() throws Exception {
        Intent next = loginOnScreen("13010000031");
        assertEquals(CreateDepartmentNewActivity.class.getName(), next.getComponent().getClassName());
        final CreateDepartmentNewActivity create = Robolectric.buildActivity(CreateDepartmentNewActivity.class, next).setup().get();

        // A commit before any duty is chosen is refused with the hint_choose_duty toast.
        create.findViewById(R.id.tv_commit).performClick();
        assertEquals(create.getString(R.string.hint_choose_duty), ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.tv_choose).performClick();
        // Picks the first entry in the dialog tagged position.
        chooseInDialog(create, "position", 0);
        ((EditText) create.findViewById(R.id.et_name)).setText("冯主任");
        ((EditText) create.findViewById(R.id.et_hospital)).setText("北京协和医院");
        ((EditText) create.findViewById(R.id.et_room)).setText("心内科");
        pickPhoto(create, R.id.tv_add);
        create.findViewById(R.id.tv_commit).performClick();
        // The commit does not start the next screen right away, so the test waits until an
        // activity has been started before reading it.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);

        Intent addMaster = shadowOf(create).getNextStartedActivity();
        assertEquals(AddMasterActivity.class.getName(), addMaster.getComponent().getClassName());
        // The type 31 forwarded here matches the type asserted on the stored department below.
        assertEquals(31, addMaster.getIntExtra("type", 0));
        // A fresh server login confirms the registration: need is 0, and the first department
        // carries the room, hospital and type that were entered.
        LoginerInfoVo user = serverLogin("13010000031");
        assertEquals(0, user.getNeed());
        DepartVo dept = user.getDepart().get(0);
        assertEquals("心内科", dept.getName());
        assertEquals("北京协和医院", dept.getHospital());
        assertEquals(31, dept.getType());
        // The new department id and the entered name must also be in shared preferences.
        assertEquals(dept.getId(), SharedPrefenceUtil.getString("departId", null));
        assertEquals("冯主任", SharedPrefenceUtil.getString("name", null));
    }

    @Test
    public void theChiefNamesTheHeadNurseAndTheOfficeNurse() throws Exception {
        LoginerInfoVo chief = loggedIn("13010000041", "褚主任");
        final AddMasterActivity add = Robolectric.buildActivity(AddMasterActivity.class,
                new Intent(app(), AddMasterActivity.class).putExtra("type", 31)).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("卫护士长");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13010000042");
        add.findViewById(R.id.tv_commit).performClick();
        // With only the first name and phone filled in, commit is refused with a toast asking for
        // the office nurse's name, so both pairs are required.
        assertEquals("请输入办公护士的姓名..", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_office_name)).setText("蒋护士");
        ((EditText) add.findViewById(R.id.et_office_phone)).setText("13010000043");
        add.findViewById(R.id.tv_commit).performClick();
        // The main screen is started only after the submit finishes, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(XkmMainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        String departId = chief.getDepart().get(0).getId();
        // Members are keyed by phone, so each person entered can be found whatever order the
        // server returns them in.
        Map<String, DeptMembersInfo> members = new HashMap<>();
        for (DeptMembersInfo m : webService().getDeptMembers(departId, 0).execute().body().getUsers()) {
            members.put(m.getPhone(), m);
        }
        // The first name and phone pair comes back with type 32. The office pair comes back with
        // type 34 and access 0x40.
        assertEquals(32, members.get("13010000042").getType());
        assertEquals(34, members.get("13010000043").getType());
        assertEquals(0x40, members.get("13010000043").getAccess());
        // The commit must also have stored a nonzero long under tribe.
        assertTrue(SharedPrefenceUtil.getLong("tribe", 0) != 0);
    }

    @Test
    public void aLandlineTappedAfterAMobileInTheMasterPickerLeavesNothingToCommit() throws Exception {
        loggedIn("13010000948", "韩主任");
        // Registers the contacts provider from AddMembersTest under the com.android.contacts
        // authority, so the picker has rows to list.
        Robolectric.setupContentProvider(AddMembersTest.Contacts.class, "com.android.contacts");
        AddMasterActivity add = Robolectric.buildActivity(AddMasterActivity.class,
                new Intent(app(), AddMasterActivity.class).putExtra("type", 31)).setup().get();
        add.findViewById(R.id.tv_menu).performClick();
        // tv_menu starts the contact picker for a result, and that intent is used to build
        // ContactSelectActivity.
        Intent toContacts = shadowOf(add).getNextStartedActivityForResult().intent;
        ContactSelectActivity pick = Robolectric.buildActivity(ContactSelectActivity.class, toContacts).setup().get();
        final ListView contacts = (ListView) pick.findViewById(R.id.lv_contacts);
        // The contacts appear in the list only later, so the test waits until the adapter exists
        // and holds 3 rows.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        View commit = pick.findViewById(R.id.tv_commit);

        shadowOf(contacts).performItemClick(rowOf(contacts, "陈医生"));
        // Picking a mobile contact enables commit, which gives the state the landline tap then has
        // to undo.
        assertTrue(commit.isEnabled());
        // The landline is refused and unchecked, so nothing is chosen any more and commit cannot be tapped.
        shadowOf(contacts).performItemClick(rowOf(contacts, "科室座机"));
        // The toast quotes the refused number.
        assertEquals("01012345678并不是一个手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(ListView.INVALID_POSITION, contacts.getCheckedItemPosition());
        assertFalse(commit.isEnabled());
    }

    @Test
    public void aFailedDepartmentIsResubmittedWithANewCertificate() throws Exception {
        // Creates the department directly on the server with a null certificate url, then signIn
        // stores the session that the screens read.
        String departId = createDepartment(serverLogin("13010000051"), "13010000051", "Department_3", null);
        signIn("13010000051");

        final MainNoCertificateActivity waiting = Robolectric.buildActivity(MainNoCertificateActivity.class).setup().get();
        waitFor(() -> waiting.getSupportFragmentManager().findFragmentByTag("fail") != null);
        // Once the fail fragment exists, idling the main looper runs pending posts before the
        // dialog's button is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fail = (DialogFragment) waiting.getSupportFragmentManager().findFragmentByTag("fail");
        fail.getDialog().findViewById(R.id.bt_re_certificate).performClick();
        Intent toRegister = shadowOf(waiting).getNextStartedActivity();
        assertEquals(RegisterDeptActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterDeptActivity register = Robolectric.buildActivity(RegisterDeptActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.et_hospital)).setText("北京大学第一医院");
        ((EditText) register.findViewById(R.id.et_room)).setText("消化内科");
        ((EditText) register.findViewById(R.id.et_name)).setText("沈主任");
        register.findViewById(R.id.tv_choose).performClick();
        // Picks the second entry of position_dept. The check below expects 32 to be stored under
        // type as a result.
        chooseInDialog(register, "position_dept", 1);
        register.findViewById(R.id.bt_next).performClick();
        Intent toCertify = shadowOf(register).getNextStartedActivity();
        assertEquals(DeptCertificationActivity.class.getName(), toCertify.getComponent().getClassName());
        assertEquals(32, SharedPrefenceUtil.getInt("type", 0));

        final DeptCertificationActivity certify = Robolectric.buildActivity(DeptCertificationActivity.class, toCertify).setup().get();
        pickPhoto(certify, R.id.tv_add);
        certify.findViewById(R.id.tv_commit).performClick();
        // A successful submit finishes the screen, so the test waits for isFinishing before
        // reading the toast.
        waitFor(() -> certify.isFinishing());
        assertEquals("提交认证资料成功...", ShadowToast.getTextOfLatestToast());

        DepartVo dept = serverLogin("13010000051").getDepart().get(0);
        // The department keeps its id, while the name and hospital take the resubmitted values and
        // the register status reads 1.
        assertEquals(departId, dept.getId());
        assertEquals("消化内科", dept.getName());
        assertEquals("北京大学第一医院", dept.getHospital());
        assertEquals(1, webService().getDeptRegisterInfo(departId).execute().body().getStatus());
    }

    @Test
    public void aCertificationFailurePushShowsTheReasonAndLeadsToResubmission() throws Exception {
        String departId = createDepartment(serverLogin("13010000056"), "13010000056", "Department_4", null);
        signIn("13010000056");
        // The JSON carries the department id both at the top level and as the message id. The
        // content field holds the reason that the info screen must show.
        String push = "{\"id\":\"nc1\",\"type\":\"VALFAIL\",\"departId\":\"" + departId + "\",\"time\":1,"
                + "\"message\":{\"id\":\"" + departId + "\",\"title\":\"科室认证失败\",\"content\":\"证件照片不清晰\"}}";
        // Sends the push as a MessageReceiver.ACTION_MESSAGE broadcast limited to the app's own
        // package, with VALFAIL as the title.
        app().sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app().getPackageName())
                .putExtra("title", "VALFAIL").putExtra("content", push));
        // Idling lets the receiver run and post its notification before the notification manager
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Reads the intent saved in the first notification's PendingIntent, so the test builds the
        // same screen a tap would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CertificationInfoActivity.class.getName(), open.getComponent().getClassName());
        CertificationInfoActivity info = Robolectric.buildActivity(CertificationInfoActivity.class, open).setup().get();
        assertEquals("证件照片不清晰", ((TextView) info.findViewById(R.id.tv_reason)).getText().toString());
        info.findViewById(R.id.bt_sure).performClick();
        Intent certify = shadowOf(info).getNextStartedActivity();
        assertEquals(DeptCertificationActivity.class.getName(), certify.getComponent().getClassName());
        // Confirming on the reason screen leads to certification for the same department id.
        assertEquals(departId, certify.getStringExtra("departId"));
    }
}
