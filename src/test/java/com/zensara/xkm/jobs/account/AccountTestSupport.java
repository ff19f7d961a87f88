package com.zensara.xkm.jobs.account;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.SettingsManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.XkmNotificationManager;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** The account tests' base: the managers that keep the first Application's preferences start over with this test's. */
public abstract class AccountTestSupport extends AppTestSupport {

    @Before
    public void freshManagers() {
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GuidanceShowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SimpleCacheManager.class, "cacheManager", null);
        ReflectionHelpers.setStaticField(XkmNotificationManager.class, "instances", null);
    }

    /** Creates a department on the server for a signed-up user (no certificate when the url is null). */
    static String createDepartment(LoginerInfoVo user, String phone, String department, String certificate) throws Exception {
        HospitalDepartmentVo vo = new HospitalDepartmentVo();
        vo.setDoctorId(user.getUserId());
        vo.setPhone(phone);
        vo.setHospital("Hospital_2");
        vo.setDepartment(department);
        vo.setCreator(user.getName());
        vo.setType(31);
        vo.setCertificationInfo(certificate);
        return webService().createDepartment(vo).execute().body().getDepartId();
    }

    /** Stores the session as the app does after login, with the departments cached. */
    static LoginerInfoVo signIn(String phone) throws Exception {
        LoginerInfoVo user = serverLogin(phone);
        user.setPhone(phone);
        user.putValues(true);
        com.zensara.xkm.util.SharedPrefenceUtil.putString("access_token", "token");
        SimpleCacheManager.getInstance(app()).putUserDepartments(user.getUserId(), user.getDepart());
        app().initActiveAndroid(phone);
        return user;
    }
}
