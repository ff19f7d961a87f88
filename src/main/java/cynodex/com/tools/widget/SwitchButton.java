/*
 * A checkable button drawn entirely by onDraw: the default background and button drawable are
 * removed, the view measures to 50x28 dp plus padding unless the parent dictates otherwise, and
 * the checked state picks the track colour and the knob side. Toggling on click comes from
 * CompoundButton.
 */
package cynodex.com.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when checked and grey when not, with a white knob on
 * the right or left. A tap toggles it and reports through OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
    private static final int COLOR_ON = Color.parseColor("#1DBFB7");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        // Without these the platform check box image would be drawn under the custom track.
        setBackground(null);
        setButtonDrawable(null);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps this size for unspecified specs, caps it under AT_MOST and uses
        // EXACTLY sizes as given.
        int w = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        // Padding larger than the view leaves nothing to draw.
        if (h <= 0 || right <= left)
            return;
        rect.set(left, top, right, bottom);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        // Set after setColor, which resets alpha; a disabled switch draws its track at half
        // opacity.
        paint.setAlpha(isEnabled() ? 255 : 128);
        // Corner radius of half the height makes the track a pill shape.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // At 28 dp with density 2, h is 56 px and the knob radius 28 - 4 = 24 px, leaving a 2 dp
        // ring of track around it.
        float r = h / 2 - inset;
        float cx = isChecked() ? right - h / 2 : left + h / 2;
        // setColor resets alpha to opaque, so the knob is fully white even when disabled.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + h / 2, r, paint);
    }
}
