package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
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
        LuanchActivity activity = Robolectric.buildActivity(LuanchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void freshInstallGuideThenLoginThenMainAndStraightToMainNextTime() throws Exception {
        registerDepartment("13900139001", "李主任");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch(SplashActivity.class)).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());

        final LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900139001");
        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ReflectionHelpers.getField(login, "code") != null);
        // The user reads the code from the SMS.
        String code = ReflectionHelpers.getField(login, "code");
        ((CheckBox) login.findViewById(R.id.cb_select)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_password)).setText(code);
        login.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(XkmMainActivity.class.getName(), toMain.getComponent().getClassName());
        assertNotNull(SharedPrefenceUtil.getString("userId", null));
        assertNotNull(SharedPrefenceUtil.getString("access_token", null));
        assertEquals("13900139001", SharedPrefenceUtil.getString("user_phone", null));

        ActivityController<XkmMainActivity> main = Robolectric.buildActivity(XkmMainActivity.class, toMain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("fragment_0") instanceof MainWorkFragment);
        TextView dept = (TextView) main.get().findViewById(R.id.tv_dept);
        assertNotNull(dept);

        launch(XkmMainActivity.class);
    }

    @Test
    public void emptyPhoneIsRefusedOnLogin() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.bt_sure).performClick();
        assertEquals(login.getString(R.string.ver_phone_null), ShadowToast.getTextOfLatestToast());
    }
}
