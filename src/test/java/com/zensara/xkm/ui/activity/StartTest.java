/*
 * Walks the app's start path: launch builds the launcher, idles 2 seconds of main-looper time and
 * checks which screen it starts next. The first test makes sure the phone has a department on the
 * server, pages through the guide, logs in with loginOnScreen and checks the session values saved.
 * It then builds the main screen, checks the work fragment and the push binding, and launches
 * again to find the launcher now goes straight to the main screen. The second test shows that a
 * department registered without a certificate makes the main screen finish and open
 * MainNoCertificateActivity. The third test checks the toast for an empty phone number.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.ui.fragment.MainWorkFragment;
import com.zensara.xkm.util.SharedPrefenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, first-run guide, login with an SMS code, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private static Intent launch(Class<?> next) {
        // The launcher decides where to go only after a delay, so main-looper time is advanced
        // before the started intent is read.
        LuanchActivity activity = Robolectric.buildActivity(LuanchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Registers the phone's department unless a server started once (-Dxkm.server) has it from an earlier run. */
    private static void department(String phone, String name, String certificate) throws Exception {
        // An empty department list from the server login means the phone has no department yet.
        if (serverLogin(phone).getDepart().isEmpty()) {
            registerDepartment(phone, name, certificate);
        }
    }

    @Test
    public void freshInstallGuideThenLoginThenMainAndStraightToMainNextTime() throws Exception {
        department("13900139001", "李主任", "http://127.0.0.1/certificate.png");

        // The guide is built from the intent the launcher started, so it gets the same extras.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch(SplashActivity.class)).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The pager jumps without animation to index 2, and the idle lets it lay out that page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's last child is clicked as the control that leaves the guide for the login
        // screen.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());

        Intent toMain = loginOnScreen(Robolectric.buildActivity(LoginNewActivity.class, toLogin).setup().get(), "13900139001");
        assertEquals(XkmMainActivity.class.getName(), toMain.getComponent().getClassName());
        // Logging in stores the user id, the access token and the phone number in
        // SharedPrefenceUtil.
        assertNotNull(SharedPrefenceUtil.getString("userId", null));
        assertNotNull(SharedPrefenceUtil.getString("access_token", null));
        assertEquals("13900139001", SharedPrefenceUtil.getString("user_phone", null));

        ActivityController<XkmMainActivity> main = Robolectric.buildActivity(XkmMainActivity.class, toMain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged "fragment_0" is the work tab.
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("fragment_0") instanceof MainWorkFragment);
        TextView dept = (TextView) main.get().findViewById(R.id.tv_dept);
        assertNotNull(dept);
        // Pushes reach the user who just logged in: the main screen bound the push account.
        assertTrue((Boolean) ReflectionHelpers.getField(XKMApplication.getInstance(), "isBindAccountSuccess"));

        // With the session now saved, the launcher must go straight to the main screen and skip
        // the guide and the login.
        launch(XkmMainActivity.class);
    }

    @Test
    public void aUserOfAnUncertifiedDepartmentGetsTheRestrictedMainScreen() throws Exception {
        // A null certificate registers the department without one.
        department("13900139002", "王主任", null);
        Intent toMain = loginOnScreen(Robolectric.buildActivity(LoginNewActivity.class).setup().get(), "13900139002");
        final XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class, toMain).setup().get();
        // The test waits for the main screen to finish rather than checking at once, then asserts
        // what it started.
        waitFor(main::isFinishing);
        started(main, MainNoCertificateActivity.class);
    }

    @Test
    public void emptyPhoneIsRefusedOnLogin() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // The confirm button is clicked with the phone field left empty.
        login.findViewById(R.id.bt_sure).performClick();
        assertEquals(login.getString(R.string.ver_phone_null), ShadowToast.getTextOfLatestToast());
    }
}
