package com.zensara.xkm;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Dispatcher;
import com.zensara.net.RestService;
import com.zensara.stubserver.StubServer;
import com.zensara.xkm.entity.SuperiorEntity;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.SettingsManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.manager.XkmNotificationManager;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.util.ImageHandlerHelper;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.InviteMembersVo;
import com.zensara.xkm.vo.LoginUserVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;
import com.zensara.xkm.vo.PublicResponseVo;
import com.zensara.xkm.vo.SendMsgNotice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Retrofit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import cynodex.com.tools.contact.ContactBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the replacement server runs in-process on a free port and
 * the app is pointed at it (or at -Dxkm.server, a server started on its own); each test starts
 * with this test's preferences.
 */
public abstract class AppTestSupport {

    private static StubServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        String url = System.getProperty("xkm.server");
        if (url == null) {
            if (server == null) {
                server = StubServer.start(0);
            }
            url = "http://127.0.0.1:" + server.port();
        }
        RestService.setBaseUrl(url);
        // A process has one Application; Robolectric makes one per test, so the statics that
        // SharedPrefenceUtil read from the first one are pointed at this test's.
        XKMApplication app = (XKMApplication) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SharedPrefenceUtil.class, "preferences", app.getAppSharedPreferences());
        ReflectionHelpers.setStaticField(SharedPrefenceUtil.class, "editor", app.getAppSharedPreferences().edit());
        // Likewise the singletons that keep the first Application or the listeners of earlier tests.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GuidanceShowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SimpleCacheManager.class, "cacheManager", null);
        ReflectionHelpers.setStaticField(XkmNotificationManager.class, "instances", null);
        ReflectionHelpers.setStaticField(TimelineManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ImageHandlerHelper.class, "instances", null);
        ReflectionHelpers.setStaticField(ContentChangeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BroadCastReceiverManager.class, "instance", null);
        ReflectionHelpers.setStaticField(XkmDAOFactory.class, "instances", null);
        ReflectionHelpers.setStaticField(NoticesRefreshManager.class, "instances", null);
    }

    /** Lets the requests this test started answer within it, so that no reply reaches the next test. */
    @After
    public void finishRequests() throws Exception {
        Retrofit retrofit = ReflectionHelpers.getField(RestService.getInstance(), "retrofit");
        if (retrofit != null) {
            final Dispatcher requests = retrofit.client().getDispatcher();
            waitFor(() -> requests.getRunningCallCount() + requests.getQueuedCallCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static XKMApplication app() {
        return (XKMApplication) RuntimeEnvironment.getApplication();
    }

    protected static WebService webService() {
        return RestService.getInstance().getCommonService(app(), WebService.class);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Types the phone on the login screen, asks for the code, types it as the SMS gives it and logs in; the next screen. */
    protected static Intent loginOnScreen(final LoginNewActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ReflectionHelpers.getField(login, "code") != null);
        ((CheckBox) login.findViewById(R.id.cb_select)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_password)).setText((String) ReflectionHelpers.getField(login, "code"));
        login.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs a phone in on the server, as LoginNewActivity does, without the screens. */
    protected static LoginerInfoVo serverLogin(String phone) throws Exception {
        PublicResponseVo sms = RestService.getInstance().getCertificationCode(app(), phone).execute().body();
        LoginUserVo user = new LoginUserVo(app());
        user.setPhone(phone);
        user.setPassword(sms.getCode());
        return webService().login(user).execute().body();
    }

    /** A doctor who registered a department (type 31, department manager) on the server. */
    protected static LoginerInfoVo registerDepartment(String phone, String name) throws Exception {
        return registerDepartment(phone, name, "http://127.0.0.1/certificate.png");
    }

    /** The same with the certificate image given (none: the server leaves the department uncertified). */
    protected static LoginerInfoVo registerDepartment(String phone, String name, String certificate) throws Exception {
        LoginerInfoVo user = serverLogin(phone);
        HospitalDepartmentVo department = new HospitalDepartmentVo();
        department.setDoctorId(user.getUserId());
        department.setPhone(phone);
        department.setHospital("Hospital_1");
        department.setDepartment("Department_1");
        department.setCreator(name);
        department.setType(31);
        department.setCertificationInfo(certificate);
        assertEquals("1", webService().createDepartment(department).execute().body().getResponseMsg());
        return serverLogin(phone);
    }

    /** Signs the phone in and stores the session as the app does after login (logged-in state). */
    protected static LoginerInfoVo loggedIn(String phone, String name) throws Exception {
        return storeSession(registerDepartment(phone, name), phone);
    }

    /** Stores a signed-in user's session as the app does after login. */
    protected static LoginerInfoVo storeSession(LoginerInfoVo user, String phone) {
        user.setPhone(phone);
        user.putValues(true);
        SharedPrefenceUtil.putString("access_token", "token");
        app().initActiveAndroid(phone);
        return user;
    }

    /** Adds colleagues (name, phone, role type) to the user's first department on the server. */
    protected static void addColleagues(LoginerInfoVo me, String... nameThenPhoneThenType) throws Exception {
        InviteMembersVo vo = new InviteMembersVo();
        vo.setDoctorId(me.getUserId());
        vo.setDepartmentId(me.getDepart().get(0).getId());
        List<ContactBean> users = new ArrayList<>();
        for (int i = 0; i < nameThenPhoneThenType.length; i += 3) {
            ContactBean c = new ContactBean(nameThenPhoneThenType[i], nameThenPhoneThenType[i + 1]);
            c.setType(Integer.parseInt(nameThenPhoneThenType[i + 2]));
            users.add(c);
        }
        vo.setUsers(users);
        assertEquals("1", webService().inviteDeptMembers(vo).execute().body().getResponseMsg());
    }

    /** Adds a colleague of the type (33 a doctor, 341 an office nurse) to the user's department; the colleague's id. */
    protected static String colleague(LoginerInfoVo me, String name, String phone, int type) throws Exception {
        addColleagues(me, name, phone, String.valueOf(type));
        return serverLogin(phone).getUserId();
    }

    /** Adds a doctor to the user's department with the user as superior; the doctor's id. */
    protected static String subordinate(LoginerInfoVo upper, String name, String phone) throws Exception {
        String id = colleague(upper, name, phone, 33);
        SuperiorEntity superior = new SuperiorEntity();
        superior.setId(id);
        superior.setDepartId(SharedPrefenceUtil.getString("departId", null));
        superior.setUpper(upper.getUserId());
        assertEquals("1", webService().updateSuperior(superior).execute().body().getResponseMsg());
        return id;
    }

    /** Admits a patient to the signed-in user's department under the doctor; returns the patient id. */
    protected static String admit(String name, String phone, String bed, String doctorId) throws Exception {
        PatientForAdded p = new PatientForAdded();
        p.setName(name);
        p.setPhone(phone);
        p.setBedNumber(bed);
        p.setDoctorId(doctorId);
        PatientListVo vo = new PatientListVo();
        vo.setDepartmentId(SharedPrefenceUtil.getString("departId", null));
        vo.setList(Collections.singletonList(p));
        PatientsRespVo body = webService().addPatients(vo).execute().body();
        assertEquals("1", body.getResponseMsg());
        return body.getPatients().get(0).getId();
    }

    /** Someone sends a notice (its body as the app writes it) in the signed-in user's department; its id. */
    protected static String send(String from, NoticeType type, Object body, boolean flag, String... to) throws Exception {
        SendMsgNotice notice = new SendMsgNotice();
        notice.setFrom(from);
        notice.setTo(new HashSet<>(Arrays.asList(to)));
        notice.setMessage(JSONUtil.toJson(body));
        notice.setType(type);
        notice.setDepartId(SharedPrefenceUtil.getString("departId", null));
        notice.setFlag(flag);
        NoticeResponseBaseVo sent = webService().sendNotice(notice).execute().body();
        assertEquals("1", sent.getResponseMsg());
        // The notice lists page by the device's clock (rows older than when the screen opened), and
        // a notice is sent before its list is opened: the clock is let pass the server's time for it.
        for (MsgNotice held : noticesFor(to[0], type)) {
            if (sent.getId().equals(held.getId())) {
                while (System.currentTimeMillis() <= held.getTime()) {
                    Thread.sleep(1);
                }
            }
        }
        return sent.getId();
    }

    /** The notices of a type that the server holds for a user of the signed-in user's department, newest last. */
    protected static List<MsgNotice> noticesFor(String userId, NoticeType type) throws Exception {
        return webService().getNoticesToDPAN(SharedPrefenceUtil.getString("departId", null), userId, type, 0)
                .execute().body().getNotices();
    }

    /** Picks a row of the menu dialog shown under the tag (PatientManageDialog, PositionDialog, a list's row menu). */
    protected static void chooseInDialog(FragmentActivity activity, String tag, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView menus = (ListView) dialog.getDialog().findViewById(R.id.lv_menus);
        shadowOf(menus).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a name in a list of people. */
    protected static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The next started screen of the class, skipping others (coach marks, dialers); null when there is none. */
    protected static Intent nextStarted(ContextWrapper from, Class<?> target) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The next started screen of the class, which must have been started. */
    protected static Intent started(ContextWrapper from, Class<?> target) {
        Intent next = nextStarted(from, target);
        if (next == null) {
            throw new AssertionError("not started: " + target.getSimpleName());
        }
        return next;
    }
}
