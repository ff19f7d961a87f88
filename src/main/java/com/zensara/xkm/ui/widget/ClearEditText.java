package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An input that shows a clear icon at its right end while it has focus and text; a tap on the
 * icon empties it.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
        showClearIcon(this);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        showClearIcon(this);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showClearIcon(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showClearIcon(this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClearIcon(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return clearOnIconTap(this, event) || super.onTouchEvent(event);
    }

    /**
     * Shows the clear icon while the view has focus and text. Shared with
     * ClearAutocompleteTextView.
     */
    static void showClearIcon(TextView view) {
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable clear = null;
        if (view.isFocused() && view.length() > 0) {
            clear = view.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
            int size = (int) (view.getTextSize() * 1.5f);
            clear.setBounds(0, 0, size, size);
        }
        view.setCompoundDrawables(drawables[0], drawables[1], clear, drawables[3]);
    }

    /**
     * Empties the view when the lift of a tap falls on the clear icon.
     */
    static boolean clearOnIconTap(TextView view, MotionEvent event) {
        Drawable clear = view.getCompoundDrawables()[2];
        if (clear != null && event.getX() >= view.getWidth() - view.getPaddingRight() - clear.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setText("");
            }
            return true;
        }
        return false;
    }
}
