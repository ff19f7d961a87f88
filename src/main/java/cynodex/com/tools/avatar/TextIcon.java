/*
 * Draws a square or circular coloured icon with centred text into a new bitmap and can save it to
 * a file. The constructors convert the width from dp and the text size from sp into pixels once,
 * and the setters use the same units. rectF always holds a square at the origin whose side is the
 * bitmap size. Each drawIconBitmap overload ends in the six-argument one, and the shorter
 * overloads default to JPEG at quality 100 and a square shape.
 */
package cynodex.com.tools.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 制作文字图标
 */
public class TextIcon {
    // 画矩形或圆
    private Paint mainPaint;
    // 写字
    private Paint textPaint;
    /**
     * Square drawing bounds in pixels; left and top stay 0, so the width equals the bitmap side.
     */
    private RectF rectF;
    private final DisplayMetrics displayMetrics;

    public void setTextSize(int textSize) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, displayMetrics);
        textPaint.setTextSize(size);
    }

    public int getIconColor() {
        return mainPaint.getColor();
    }

    public void setIconColor(int iconColor) {
        mainPaint.setColor(iconColor);
    }

    /**
     * Returns pixels, not the dp value passed to the setter or constructor.
     */
    public float getIconWidth() {
        return rectF.width();
    }

    /**
     * Setting right and bottom together keeps the bounds square.
     */
    public void setIconWidth(int iconWidth) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                iconWidth, displayMetrics);
        rectF.right = width;
        rectF.bottom = width;
    }

    /**
     * @param width         icon的宽度 dp
     * @param textSize      icon上的文字大小 sp
     * @param iconColor     icon的颜色
     * @param textContColor icon上的文字颜色
     */
    public TextIcon(Context context, int width, int textSize, int iconColor, int textContColor) {
        displayMetrics = context.getResources().getDisplayMetrics();
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, displayMetrics);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, displayMetrics);

        rectF = new RectF(0, 0, width, width);
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setColor(iconColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textContColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * @param width         icon的宽度 dp
     */
    public TextIcon(Context context, int width) {
        // Defaults to 16 sp white text on a red background.
        this(context, width, 16, Color.RED, Color.WHITE);
    }

    public TextIcon(Context context) {
        // Defaults to a width of 100 dp.
        this(context, 100);
    }

    public Bitmap drawIconBitmap(String text, File path, @ColorInt int color) {
        return drawIconBitmap(text, path, color, false);
    }

    public Bitmap drawIconBitmap(String text, File path, @ColorInt int color, boolean isCircle) {
        return drawIconBitmap(text, path, color, 100, Bitmap.CompressFormat.JPEG, isCircle);
    }

    public Bitmap drawIconBitmap(String text, File path, @ColorInt int color, int quality, Bitmap.CompressFormat format, boolean isCircle) {
        // Null or empty text is replaced by "CK", so there is always something to draw.
        if (text == null || "".equals(text)) {
            text = "CK";// 默认值
        }
        // Zero keeps the current paint colour. Any other colour is stored on mainPaint and stays
        // in effect for later calls, so a fully transparent colour cannot be requested this way.
        if (color != 0) {
            mainPaint.setColor(color);
        }

        Bitmap bitmap = Bitmap.createBitmap((int) rectF.width(),
                (int) rectF.width(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (isCircle) {
            canvas.drawOval(rectF, mainPaint);
        } else {
            canvas.drawRect(rectF, mainPaint);
        }

        // 文字水平垂直居中
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically. With bounds from 0 to 200 and font metrics top -40 and
        // bottom 10, baseline = (200 + 0 - 10 + 40) / 2 = 115, which puts the glyph box from 75 to
        // 125 around the centre at 100.
        float baseline = (rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top)
                / 2;
        // Centre alignment makes the x passed to drawText the horizontal middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rectF.centerX(), baseline, textPaint);
        if (path != null) {
            OutputStream outputStream;
            // If the file cannot be opened, the method returns null instead of the drawn bitmap.
            try {
                outputStream = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // After writing, a failing close is only logged and the bitmap is still returned.
            bitmap.compress(format, quality, outputStream);
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
