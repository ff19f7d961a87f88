// Stand-in for the FloatingActionButton library's button: a round ImageButton in the given colours, normal or mini, with a label for its menu.
package floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int colorNormal = 0xFF2B9E8F;
    private int colorPressed = 0xFF1E6F64;
    private int colorRipple = 0x66FFFFFF;
    private int buttonSize = SIZE_NORMAL;
    private String labelText;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(dp(4));
        }
        updateBackground();
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        states.addState(new int[]{}, circle(colorNormal));
        Drawable background = states;
        if (Build.VERSION.SDK_INT >= 21) {
            background = new RippleDrawable(ColorStateList.valueOf(colorRipple), states, null);
        }
        setBackground(background);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    public void setShadowColor(int color) {
        // Below API 28 the shadow colour is dropped in this stub, which relies on the platform's
        // outline shadow; the library draws its own shadow in this colour on every API level.
        if (Build.VERSION.SDK_INT >= 28) {
            setOutlineSpotShadowColor(color);
            setOutlineAmbientShadowColor(color);
        }
    }

    /** SIZE_NORMAL (56dp) or SIZE_MINI (40dp). */
    public void setButtonSize(int size) {
        buttonSize = size;
        requestLayout();
    }

    public void setLabelText(String text) {
        // Only the stored text changes here; a label that FloatingActionMenu.addMenuButton has
        // already built keeps its old text, unlike the library, which updates its label view.
        labelText = text;
    }

    public String getLabelText() {
        return labelText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is exactly 40dp or 56dp whatever the measure specs ask, with no room added for
        // a shadow, unlike the library.
        int size = dp(buttonSize == SIZE_MINI ? 40 : 56);
        setMeasuredDimension(size, size);
    }
}
