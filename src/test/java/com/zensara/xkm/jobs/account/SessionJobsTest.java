/*
 * Covers what a signed-in session does over time: switching departments, being signed out on token
 * expiry or an IM kick, logging out, clearing the cache, message switches, the about screen and
 * coach marks. Each test creates server state and a stored session through base-class helpers,
 * then drives activities and fragments under Robolectric. After clicks it idles the main looper so
 * that posted work runs before the assertions. Results are read from shared preferences, the
 * shadowed alarm and notification managers, toasts and the intents the app started.
 */
package com.zensara.xkm.jobs.account;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.zensara.xkm.R;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.SettingsCatalogue;
import com.zensara.xkm.manager.SettingsManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.XkmNotificationManager;
import com.zensara.xkm.services.YWConnectionListener;
import com.zensara.xkm.ui.activity.AboutMeActivity;
import com.zensara.xkm.ui.activity.AppWebViewActivity;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.ui.activity.MessageSettingActivity;
import com.zensara.xkm.ui.activity.SettingsActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.ui.fragment.PopMenuList;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.NoticeCenterMsgVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-14: switching department, being signed out, logging out, the cache, message switches, about, service, coach marks. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends AccountTestSupport {

    static void confirmDialog() {
        // Confirms the latest dialog and then idles the main looper, so work posted by the
        // confirmation finishes before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingTheDepartmentOnTheWorkTab() throws Exception {
        LoginerInfoVo user = registerDepartment("13010000061", "韩主任");
        createDepartment(user, "13010000061", "Department_8", "http://127.0.0.1/c.png");
        // signIn reloads the user after the second department is created, so the list it returns
        // holds both departments.
        user = signIn("13010000061");
        DepartVo second = user.getDepart().get(1);

        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the menuList field of the fragment tagged fragment_0 by reflection after its
        // department title has been tapped.
        Fragment work = main.getSupportFragmentManager().findFragmentByTag("fragment_0");
        TextView dept = (TextView) work.getView().findViewById(R.id.tv_dept);
        dept.performClick();
        PopMenuList menu = ReflectionHelpers.getField(work, "menuList");
        assertEquals(2, menu.getMenusCount());
        // Choosing row 1 must show the second department's name and store its id.
        shadowOf(menu.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.getName(), dept.getText().toString());
        assertEquals(second.getId(), SharedPrefenceUtil.getString("departId", null));
    }

    @Test
    public void theSessionEndsWhenTheTokenExpiresOrTheImAccountIsUsedElsewhere() throws Exception {
        registerDepartment("13010000071", "杨主任");
        loginOnScreen("13010000071");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm expiry = alarms.getNextScheduledAlarm();
        // Login schedules an alarm that triggers more than a day ahead: 24 * 3600 * 1000 ms past
        // the current time.
        assertTrue(expiry.getTriggerAtMs() > System.currentTimeMillis() + 24 * 3600 * 1000L);
        nextStarted(app(), Object.class);

        // Sending the alarm's PendingIntent makes the expiry happen now, and idling lets the app
        // react to it.
        expiry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = nextStarted(app(), LoginNewActivity.class);
        assertNotNull(login);
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK set, the stored userId is
        // gone, and the expiry toast has been shown.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(SharedPrefenceUtil.getString("userId", null));
        assertEquals("您的身份过期, 请重新登录...", ShadowToast.getTextOfLatestToast());

        signIn("13010000071");
        YWConnectionListener im = new YWConnectionListener(app());
        im.onDisconnect(-1, "network");
        // Disconnect code -1 leaves the session in place, while -3 removes userId and starts the
        // login screen.
        assertNotNull(SharedPrefenceUtil.getString("userId", null));
        im.onDisconnect(-3, "kicked");
        assertNotNull(nextStarted(app(), LoginNewActivity.class));
        assertNull(SharedPrefenceUtil.getString("userId", null));
    }

    @Test
    public void loggingOutClearsTheSessionAndReturnsToLogin() throws Exception {
        loggedIn("13010000081", "朱主任");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.bt_exit).performClick();
        confirmDialog();
        // Runs two seconds of looper time, so work delayed after the confirmation also executes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(SharedPrefenceUtil.getString("userId", null));
        Intent main = started(app(), XkmMainActivity.class);
        // Logging out starts the main screen with exit 1 and finishes settings. Building the main
        // screen from that intent then starts login and finishes it.
        assertEquals(1, main.getIntExtra("exit", 0));
        assertTrue(settings.isFinishing());

        XkmMainActivity exit = Robolectric.buildActivity(XkmMainActivity.class, main).setup().get();
        assertNotNull(nextStarted(app(), LoginNewActivity.class));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void clearingTheCacheKeepsOnlyTheUsersOwnEntries() throws Exception {
        registerDepartment("13010000091", "秦主任");
        LoginerInfoVo user = signIn("13010000091");
        // Adds a cache entry that is not tied to the user and a file in the cache directory, and
        // the clear must remove both.
        SimpleCacheManager.getInstance(app()).getSharePreferences().edit().putString("hospital_list", "[]").commit();
        File page = new File(app().getCacheDir(), "page.html");
        FileOutputStream out = new FileOutputStream(page);
        out.write(1);
        out.close();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        // The clear completes later, so the test waits until hospital_list is gone.
        waitFor(() -> !SimpleCacheManager.getInstance(app()).getSharePreferences().contains("hospital_list"));
        assertFalse(page.exists());
        // The user's cached departments survive: one entry, for the single department registered.
        assertEquals(1, SimpleCacheManager.getInstance(app()).getUserDepartments(user.getUserId()).size());
    }

    @Test
    public void messageSwitchesSilenceTheNotifications() throws Exception {
        loggedIn("13010000101", "尤主任");
        MessageSettingActivity screen = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        android.content.SharedPreferences settings = SettingsManager.getInstance(app()).getSharedPreferences();
        screen.findViewById(R.id.sw_night).performClick();
        assertTrue(settings.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_NIGHT_SILIENCE.getId(), false));
        // The night switch turns on night silence and leaves the all flag off. A second screen
        // then shows the saved switch as checked.
        assertFalse(settings.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_ALL.getId(), false));
        MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_night)).isChecked());

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        NoticeCenterMsgVo passed = JSONUtil.fromJson("{\"id\":\"nc2\",\"type\":\"VALSUC\","
                + "\"message\":{\"title\":\"科室认证\",\"content\":\"科室认证已通过\"}}", NoticeCenterMsgVo.class);
        XkmNotificationManager.getInstance(app()).prepareNotification(passed);
        // With only the night switch on, preparing the notice posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());

        nm.cancelAll();
        screen.findViewById(R.id.sw_all).performClick();
        assertTrue(settings.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_ALL.getId(), false));
        XkmNotificationManager.getInstance(app()).prepareNotification(passed);
        // After cancelAll resets the count, turning on the all switch makes the same notice post
        // nothing.
        assertEquals(0, shadowOf(nm).size());

        // One category off turns 全部 off and leaves the others on.
        screen.findViewById(R.id.sw_doctor).performClick();
        assertFalse(settings.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_ALL.getId(), true));
        assertTrue(settings.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS.getId(), false));
        assertTrue(((CompoundButton) screen.findViewById(R.id.sw_other)).isChecked());
    }

    @Test
    public void aboutShowsThePageChecksForUpdatesAndFeedbackChatsWithService() throws Exception {
        loggedIn("13010000111", "许主任");
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        about.findViewById(R.id.tv_info).performClick();
        Intent page = started(app(), AppWebViewActivity.class);
        // tv_info opens the web screen with type 4, whose title and loaded url are checked next.
        assertEquals(4, page.getIntExtra("type", 0));
        AppWebViewActivity web = Robolectric.buildActivity(AppWebViewActivity.class, page).setup().get();
        assertEquals("关于小科秘", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("about/doctors.html"));

        about.findViewById(R.id.rl_new).performClick();
        // Tapping rl_new shows the toast with version 1.0.
        assertEquals("当前已是最新版本 1.0", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.tv_feed).performClick();
        Intent chat = started(app(), ChattingActivity.class);
        assertTrue(chat.getBooleanExtra("service", false));
        // Feedback opens a chat flagged with the service extra, whose conversation id ends with
        // the name used in the about title.
        assertTrue(chat.getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID).endsWith("小科秘"));
    }

    @Test
    public void theWorkTabCoachMarksShowOnceAndCloseInTwoTaps() throws Exception {
        loggedIn("13010000121", "何主任");
        // Sets KEY_WORK to true before the main screen opens, so the work coach marks are due.
        GuidanceShowManager.getInstance(app()).saveBoolen(GuidanceShowManager.KEY_WORK, true);
        Robolectric.buildActivity(XkmMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent marks = started(app(), GuidanceActivity.class);
        assertEquals(0, marks.getIntExtra("type", -1));

        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class, marks).setup().get();
        guidance.findViewById(R.id.iv_edit).performClick();
        // The first tap leaves the guidance open and the second finishes it.
        assertFalse(guidance.isFinishing());
        guidance.findViewById(R.id.iv_edit).performClick();
        assertTrue(guidance.isFinishing());

        Robolectric.buildActivity(XkmMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A second main screen starts no guidance, so the marks appear only once.
        assertNull(nextStarted(app(), GuidanceActivity.class));
    }
}
