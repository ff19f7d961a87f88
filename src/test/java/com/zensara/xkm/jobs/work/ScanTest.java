/*
 * Exercises the work tab's scan action. scan types text into the capture screen, returns its
 * result to the main activity, and yields whatever the main activity starts next. A colleague's id
 * and plain text each end on a ScanResultActivity hint. A URL opens AppWebViewActivity with type
 * 2. A patient's id leads to following that patient. A console code opens TestActivity, whose
 * confirm logs the PC in.
 */
package com.zensara.xkm.jobs.work;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.AppWebViewActivity;
import com.zensara.xkm.ui.activity.ScanResultActivity;
import com.zensara.xkm.ui.activity.TestActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import zxing.view.MipcaActivityCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18: scan a code from the work tab and act on it; follow a patient; log in to the PC console. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestSupport {

    /** Taps the work tab's scan icon, "scans" text and returns the screen the app then starts. */
    static Intent scan(XkmMainActivity main, String text) {
        // Each call pops one started intent, so this empties the queue and the next pop is the
        // scan's own.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the scan (the first-run guidance)
        }
        main.getSupportFragmentManager().findFragmentByTag("fragment_0").getView().findViewById(R.id.iv_scan).performClick();
        // Scanning starts the capture screen for a result.
        ShadowActivity.IntentForResult toScan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), toScan.intent.getComponent().getClassName());
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, toScan.intent).setup().get();
        // The capture layout's root is the first child of the content view. Its child 1 takes the
        // text, and child 2 submits it.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(text);
        root.getChildAt(2).performClick();
        // The capture screen's result code and intent are handed to the main activity by hand.
        shadowOf(main).receiveResult(toScan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // This is null if the main activity starts nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static String hint(Intent toResult) {
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, toResult).setup().get();
        // For these outcomes the confirm button is not shown, only the hint.
        assertFalse(result.findViewById(R.id.bt_sure).isShown());
        return ((TextView) result.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void scannedCodesOpenTheirScreens() throws Exception {
        LoginerInfoVo me = loggedIn("13020000011", "郑主任");
        XkmMainActivity main = ShortcutGridTest.main();
        // A colleague's code (as MyQRCodeActivity encodes it) is not added as a friend.
        assertEquals("很抱歉, 暂不支持添加医生好友...", hint(scan(main, me.getUserId())));
        // Plain text is echoed after the result prefix.
        assertEquals("扫描结果: 床头卡A12", hint(scan(main, "床头卡A12")));
        Intent web = scan(main, "http://127.0.0.1/info.html");
        assertEquals(AppWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Type 2 and the URL in "data" are what the web screen gets.
        assertEquals(2, web.getIntExtra("type", -1));
        assertEquals("http://127.0.0.1/info.html", web.getStringExtra("data"));
    }

    @Test
    public void scanningAPatientsCodeFollowsThePatient() throws Exception {
        LoginerInfoVo me = loggedIn("13020000021", "钱主任");
        String patient = admit("赵六", "13020000029", "12", null);

        Intent toResult = scan(ShortcutGridTest.main(), patient);
        // A patient code opens the result screen with type 0.
        assertEquals(0, toResult.getIntExtra("type", -1));
        final ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, toResult).setup().get();
        final TextView name = (TextView) result.findViewById(R.id.tv_name);
        // The patient's name appears once the lookup is done.
        waitFor(() -> "赵六".equals(name.getText().toString()));
        final Button follow = (Button) result.findViewById(R.id.bt_sure);
        follow.performClick();
        // Following disables the button.
        waitFor(() -> !follow.isEnabled());
        assertEquals("添加我的患者 \"赵六\" 成功...", ShadowToast.getTextOfLatestToast());
        // The last broadcast sent carries the patients-change tag.
        Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("xkm_my_patients_change", changed.getStringExtra("tag"));

        // The server now counts the patient as mine; scanning again says so.
        assertEquals(2, webService().getPatientInfo(SharedPrefenceUtil.getString("departId", null), me.getUserId(),
                patient).execute().body().getStatus());
        // A second scan of the same code is built as a fresh result screen.
        final ScanResultActivity again = Robolectric.buildActivity(ScanResultActivity.class, scan(ShortcutGridTest.main(), patient)).setup().get();
        final Button done = (Button) again.findViewById(R.id.bt_sure);
        waitFor(() -> "已在您的患者列表".equals(done.getText().toString()));
        // A patient already followed cannot be added again.
        assertFalse(done.isEnabled());
    }

    @Test
    public void scanningAConsoleCodeLogsThePcIn() throws Exception {
        loggedIn("13020000031", "孙主任");
        Intent toLogin = scan(ShortcutGridTest.main(), "LL20261217A");
        // This code opens TestActivity instead of the result screen.
        assertEquals(TestActivity.class.getName(), toLogin.getComponent().getClassName());
        final TestActivity login = Robolectric.buildActivity(TestActivity.class, toLogin).setup().get();
        login.findViewById(R.id.bt_sure).performClick();
        // Confirming finishes the screen and shows the success toast.
        waitFor(() -> login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
