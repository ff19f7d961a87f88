/*
 * Gives an autocomplete input the clear-icon behaviour of ClearEditText by calling its two shared
 * static helpers. showClearIcon runs after construction and after every text or focus change, so
 * the right compound drawable follows focus and text. clearOnIconTap sees each touch first.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An autocomplete input with the clear icon of ClearEditText.
 */
public class ClearAutocompleteTextView extends AutoCompleteTextView {

    public ClearAutocompleteTextView(Context context) {
        super(context);
        // Runs after super so the view's resources exist; it replaces any right drawable set in
        // XML, leaving that slot empty while unfocused or blank.
        ClearEditText.showClearIcon(this);
    }

    public ClearAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ClearEditText.showClearIcon(this);
    }

    public ClearAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ClearEditText.showClearIcon(this);
    }

    public ClearAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ClearEditText.showClearIcon(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ClearEditText.showClearIcon(this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        ClearEditText.showClearIcon(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside the icon strip are consumed here and never reach the autocomplete; only
        // the lift empties the text.
        return ClearEditText.clearOnIconTap(this, event) || super.onTouchEvent(event);
    }
}
