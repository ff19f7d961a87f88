// Stand-in for the FloatingActionButton library's menu: a round "+" button that opens and closes a column of labelled buttons and reports each toggle.
package floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingActionMenu extends LinearLayout {

    public interface OnMenuToggleListener {
        void onMenuToggle(boolean opened);
    }

    private final LinearLayout items;
    private final FloatingActionButton menuButton;
    private OnMenuToggleListener toggleListener;
    private boolean opened;
    private boolean iconAnimated = true;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Buttons declared inside this menu in layout XML become plain, always visible children below
     * the menu button in this stub, unlike the library, which collects them into the menu with
     * their labels; only addMenuButton puts a button into the hidden column here.
     */
    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        items.setVisibility(GONE);
        addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        menuButton = new FloatingActionButton(context);
        menuButton.setImageDrawable(new PlusDrawable(dp(2)));
        menuButton.setContentDescription("+");
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Adds a row of the button's label (which clicks the button too) and the button, above the ones added before. */
    public void addMenuButton(final FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.setPadding(0, 0, 0, dp(12));
        if (button.getLabelText() != null) {
            TextView label = new TextView(getContext());
            label.setText(button.getLabelText());
            label.setTextColor(0xFFFFFFFF);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC333333);
            bg.setCornerRadius(dp(4));
            label.setBackground(bg);
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.performClick();
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(12);
            row.addView(label, lp);
        }
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        items.addView(row, 0);
    }

    /** Replaces the default click of the menu button, which toggles the menu. */
    public void setOnMenuButtonClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
    }

    /** Whether the "+" turns to an "x" while the menu is open. */
    public void setIconAnimated(boolean animated) {
        iconAnimated = animated;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        if (opened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void open(boolean animate) {
        setOpened(true, animate);
    }

    public void close(boolean animate) {
        setOpened(false, animate);
    }

    private void setOpened(boolean open, boolean animate) {
        if (opened == open) {
            return;
        }
        opened = open;
        items.setVisibility(open ? VISIBLE : GONE);
        // Only opening fades in; closing hides the column at once in this stub, unlike the
        // library, which animates the buttons both ways.
        if (animate && open) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            items.startAnimation(fade);
        }
        // The icon turns at once, with no rotation animation, unlike the library.
        menuButton.setRotation(open && iconAnimated ? 45 : 0);
        if (toggleListener != null) {
            toggleListener.onMenuToggle(open);
        }
    }

    /** A touch that reaches the menu itself, outside its buttons, closes it when asked to. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                close(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** A white "+" across the middle half of its bounds. */
    private static final class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable(int stroke) {
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(stroke);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float r = Math.min(b.width(), b.height()) / 4f;
            canvas.drawLine(cx - r, cy, cx + r, cy, paint);
            canvas.drawLine(cx, cy - r, cx, cy + r, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
