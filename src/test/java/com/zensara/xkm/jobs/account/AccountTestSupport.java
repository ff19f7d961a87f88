package com.zensara.xkm.jobs.account;

import android.content.Intent;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.robolectric.Robolectric;

/** The account tests' base: the login screen, departments and sessions as the login screens set them up. */
public abstract class AccountTestSupport extends AppTestSupport {

    /** Logs the phone in on a new login screen; returns the next screen. */
    static Intent loginOnScreen(String phone) throws Exception {
        return loginOnScreen(Robolectric.buildActivity(LoginNewActivity.class).setup().get(), phone);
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
        LoginerInfoVo user = storeSession(serverLogin(phone), phone);
        SimpleCacheManager.getInstance(app()).putUserDepartments(user.getUserId(), user.getDepart());
        return user;
    }
}
