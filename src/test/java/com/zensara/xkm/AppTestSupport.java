package com.zensara.xkm;

import android.os.Looper;

import com.zensara.net.RestService;
import com.zensara.stubserver.StubServer;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.SettingsManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.manager.XkmNotificationManager;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.util.ImageHandlerHelper;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.LoginUserVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.PublicResponseVo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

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
        LoginerInfoVo user = serverLogin(phone);
        HospitalDepartmentVo department = new HospitalDepartmentVo();
        department.setDoctorId(user.getUserId());
        department.setPhone(phone);
        department.setHospital("Hospital_1");
        department.setDepartment("Department_1");
        department.setCreator(name);
        department.setType(31);
        department.setCertificationInfo("http://127.0.0.1/certificate.png");
        assertEquals("1", webService().createDepartment(department).execute().body().getResponseMsg());
        return serverLogin(phone);
    }

    /** Signs the phone in and stores the session as the app does after login (logged-in state). */
    protected static LoginerInfoVo loggedIn(String phone, String name) throws Exception {
        LoginerInfoVo user = registerDepartment(phone, name);
        user.setPhone(phone);
        user.putValues(true);
        SharedPrefenceUtil.putString("access_token", "token");
        app().initActiveAndroid(phone);
        return user;
    }
}
