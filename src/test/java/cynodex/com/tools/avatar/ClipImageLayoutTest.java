/*
 * Checks that ClipImageLayout cuts out the square under its frame. A red-and-blue PNG is written
 * to a temporary file and loaded into a layout inside a Robolectric activity, and the layout is
 * given a fixed size of 240 by 400. The cut is then checked twice, from clip() and from the file
 * that clipToPath writes. NATIVE graphics mode makes drawing, compressing and decoding work on
 * real pixels, so the colour checks mean something.
 */
package cynodex.com.tools.avatar;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cynodex.com.tools.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageLayoutTest {

    @Test
    public void cutsTheSquareUnderTheFrameOutOfThePicture() throws Exception {
        // A picture 200 wide and 100 high: left half red, right half blue.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        File file = File.createTempFile("avatar", ".png");
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the quality argument of 100 is ignored; the colours stay exact.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing flushes the buffered stream, so the whole image is on disk before the layout
        // reads the path.
        out.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalPadding, "20px").build();
        ClipImageLayout layout = new ClipImageLayout(activity, attrs);
        activity.setContentView(layout, new ViewGroup.LayoutParams(240, 400));
        layout.setDrawable(file.getPath(), 160);
        // Lets any work queued on the main looper (for example by setDrawable) run before the
        // layout is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // 0x40000000 is MeasureSpec.EXACTLY, so each spec fixes the size at 240 or 400, matching
        // the layout params.
        layout.measure(240 | 0x40000000, 400 | 0x40000000);
        layout.layout(0, 0, 240, 400);

        // The frame is 240 - 2 * 20 = 200 px square; the picture is scaled to cover it (400 x 200
        // centred), so its left part is red and its right part blue.
        Bitmap clip = layout.clip();
        assertEquals(200, clip.getWidth());
        assertEquals(200, clip.getHeight());
        // Scaled twice, the picture is 400 by 200 and is centred at x = -80 to 320. The frame
        // spans x = 20 to 220. Clip x 50 is layout x 70, which is original x 75 (red); clip x 150
        // is original x 125 (blue).
        assertEquals(Color.RED, clip.getPixel(50, 100));
        assertEquals(Color.BLUE, clip.getPixel(150, 100));

        // The avatar screen writes the cut to a file before it uploads it.
        File target = File.createTempFile("clip", ".png");
        layout.clipToPath(target);
        // decodeFile gives null when the file holds no decodable image, so the next assertion
        // checks that clipToPath wrote one.
        Bitmap written = BitmapFactory.decodeFile(target.getPath());
        assertNotNull(written);
        assertEquals(200, written.getWidth());
        assertEquals(Color.BLUE, written.getPixel(150, 100));
    }
}
