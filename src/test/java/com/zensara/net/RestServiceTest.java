package com.zensara.net;

import android.content.Context;

import com.zensara.stubserver.StubServer;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.LoginUserVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.PublicResponseVo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The sign-in path as LoginNewActivity takes it: SMS code, token, login; against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        RestService.setBaseUrl("http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        RestService.setBaseUrl(null);
        server.stop();
    }

    private static LoginerInfoVo login(Context ctx, String phone, String code) throws Exception {
        LoginUserVo user = new LoginUserVo(ctx);
        user.setPhone(phone);
        user.setPassword(code);
        return RestService.getInstance().getCommonService(ctx, WebService.class).login(user).execute().body();
    }

    @Test
    public void smsCodeGivesTokenAndLoginThenTheUserWithDepartment() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String phone = "13800138001";
        PublicResponseVo sms = RestService.getInstance().getCertificationCode(ctx, phone).execute().body();
        assertEquals("1", sms.getResponseMsg());
        Response<AccessToken> token = RestService.getInstance().getAccessToken(ctx, phone, sms.getCode()).execute();
        assertEquals(200, token.code());
        assertNotNull(token.body().getAccess_token());

        LoginerInfoVo user = login(ctx, phone, sms.getCode());
        assertEquals("1", user.getResponseMsg());
        assertEquals(phone, user.getPhone());
        assertEquals(user.getImid(), user.getUserId().split("_")[1]);
        assertEquals(2, user.getNeed()); // no department yet: the app opens department creation

        HospitalDepartmentVo department = new HospitalDepartmentVo();
        department.setDoctorId(user.getUserId());
        department.setPhone(phone);
        department.setHospital("Hospital_1");
        department.setDepartment("Department_1");
        department.setCreator("王医生");
        department.setType(31);
        department.setCertificationInfo("http://127.0.0.1/certificate.png");
        PublicResponseVo created = RestService.getInstance().getCommonService(ctx, WebService.class)
                .createDepartment(department).execute().body();
        assertEquals(user.getUserId(), created.getId());

        LoginerInfoVo again = login(ctx, phone, sms.getCode());
        assertEquals(0, again.getNeed());
        assertEquals("王医生", again.getName());
        assertEquals(created.getDepartId(), again.getDepart().get(0).getId());
        assertEquals(1, again.getDepart().get(0).getAccess());
    }

    @Test
    public void wrongCodeGetsNoTokenAndNoLogin() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String phone = "13800138002";
        String code = RestService.getInstance().getCertificationCode(ctx, phone).execute().body().getCode();
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertNotEquals(200, RestService.getInstance().getAccessToken(ctx, phone, wrong).execute().code());
        // The app shows any responseMsg other than "1" as the error.
        assertNotEquals("1", login(ctx, phone, wrong).getResponseMsg());
        // A code is good only for the phone it was sent to.
        assertNotEquals("1", login(ctx, "13800138003", code).getResponseMsg());
    }
}
