/*
 * Checks the QR code screens by decoding the drawn bitmap with ZXing and comparing its text with
 * the expected id. One code is the user's own, opened from the main screen's head menu; the other
 * is the department card's. A third test shares from the department card to the first platform on
 * mounted emulated storage. It checks that the app's folder under Pictures exists and is empty
 * afterwards. qrText and myDepartmentCard are helpers that the package's other tests can call.
 */
package com.zensara.xkm.jobs.work;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.NotFoundException;
import com.google.zxing.qrcode.QRCodeReader;
import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.DeptVcardActivity;
import com.zensara.xkm.ui.activity.MyQRCodeActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-20: my and my department's QR codes; sharing the app from the department's card. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeShareTest extends AppTestSupport {

    /** Reads the code the screen shows, as a phone's scanner would. */
    static String qrText(final MyQRCodeActivity screen) throws Exception {
        final ImageView image = (ImageView) screen.findViewById(R.id.iv_qrcode);
        // A one-element array carries the decoded text out of the lambda.
        final String[] text = new String[1];
        // The code is drawn on a worker thread and replaces whatever the view showed before.
        waitFor(() -> {
            // Until a bitmap is set, keep waiting.
            if (!(image.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // One ARGB int per pixel, copied row by row with the bitmap width as stride.
            int[] pixels = new int[b.getWidth() * b.getHeight()];
            b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            try {
                // HybridBinarizer turns luminance into black and white for QRCodeReader.
                text[0] = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
                return true;
            } catch (NotFoundException e) {
                // NotFoundException means no code is found in the current image yet, so the wait
                // goes on.
                return false;
            }
        });
        return text[0];
    }

    static DeptVcardActivity myDepartmentCard() throws Exception {
        Intent intent = new Intent(app(), DeptVcardActivity.class);
        // The card is opened for the signed-in user's department id.
        intent.putExtra("data", SharedPrefenceUtil.getString("departId", null));
        final DeptVcardActivity card = Robolectric.buildActivity(DeptVcardActivity.class, intent).setup().get();
        final TextView info = (TextView) card.findViewById(R.id.tv_info);
        // Text in tv_info shows that the card has loaded.
        waitFor(() -> info.getText().length() > 0);
        return card;
    }

    @Test
    public void myQrCodeFromTheHeadMenuCarriesMyId() throws Exception {
        LoginerInfoVo me = loggedIn("13020000041", "冯主任");
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        // Pending main-thread work is run so the tab fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("fragment_0").getView().findViewById(R.id.iv_head).performClick();
        // The second item of the head icon's dialog leads to the QR screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        MyQRCodeActivity qr = Robolectric.buildActivity(MyQRCodeActivity.class, started(main, MyQRCodeActivity.class)).setup().get();
        assertEquals("冯主任", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        // The shown number is the second '_'-separated part of the user id, so the id must contain
        // '_'.
        assertEquals("科号: " + me.getUserId().split("_")[1], ((TextView) qr.findViewById(R.id.tv_number)).getText().toString());
        // The code carries the whole user id.
        assertEquals(me.getUserId(), qrText(qr));
    }

    @Test
    public void departmentCardShowsTheDepartmentsQrCode() throws Exception {
        loggedIn("13020000051", "陈主任");
        DeptVcardActivity card = myDepartmentCard();
        String depart = ((TextView) card.findViewById(R.id.tv_info)).getText().toString();
        card.findViewById(R.id.iv_qrcode).performClick();
        Intent toQr = shadowOf(card).getNextStartedActivity();
        MyQRCodeActivity qr = Robolectric.buildActivity(MyQRCodeActivity.class, toQr).setup().get();
        assertEquals(qr.getString(R.string.qr_code_vcard), ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        // Line breaks are removed before comparing with the card's text.
        assertEquals(depart, ((TextView) qr.findViewById(R.id.tv_info)).getText().toString().replace("\n", ""));
        // The card's code carries the department id.
        assertEquals(SharedPrefenceUtil.getString("departId", null), qrText(qr));
    }

    @Test
    public void shareTheAppToWechatFromTheDepartmentCard() throws Exception {
        loggedIn("13020000061", "褚主任");
        // A phone with its storage and Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder is created so the share has somewhere to write.
        pictures.mkdirs();
        DeptVcardActivity card = myDepartmentCard();
        card.findViewById(R.id.iv_share).performClick();
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the first platform in the dialog.
        shadowOf(platforms).clickOnItem(0);
        // The logo was copied out for the share and removed once the share was done.
        File dir = new File(pictures, "xkm");
        assertTrue(dir.isDirectory());
        // The folder exists but holds no files.
        assertEquals(0, dir.list().length);
    }
}
