/*
 * TextView that turns three flags (current day, day before, day after) into custom drawable states
 * so that state-list resources can style each case.
 */
package cynodex.com.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cynodex.com.tools.R;

public class DayView extends TextView {

    private boolean mPreDay;
    private boolean mAfterDay;
    private boolean mCurrent;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each setter rebuilds the drawable state only when the flag actually changes.
     */
    public void setCurrent(boolean isCurrent) {
        if (mCurrent != isCurrent) {
            mCurrent = isCurrent;
            refreshDrawableState();
        }
    }

    public void setPreDay(boolean isPreDay) {
        if (mPreDay != isPreDay) {
            mPreDay = isPreDay;
            refreshDrawableState();
        }
    }

    public void setAfterDay(boolean isAfterDay) {
        if (mAfterDay != isAfterDay) {
            mAfterDay = isAfterDay;
            refreshDrawableState();
        }
    }

    public boolean isPreDay() {
        return mPreDay;
    }

    public boolean isAfterDay() {
        return mAfterDay;
    }

    public boolean isCurrent() {
        return mCurrent;
    }

    /**
     * Single-attribute arrays merged by onCreateDrawableState; selectors match them through these
     * attributes.
     */
    private static final int[] STATE_CURRENT = {R.attr.state_current_day};
    private static final int[] STATE_PRE_DAY = {R.attr.state_pre_day};
    private static final int[] STATE_AFTER_DAY = {R.attr.state_after_day};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Three extra slots are reserved, one per custom state, so all three fit when every flag
        // is set; each merge appends its attribute only when its flag is true.
        int[] state = super.onCreateDrawableState(extraSpace + 3);
        if (mCurrent) {
            mergeDrawableStates(state, STATE_CURRENT);
        }
        if (mPreDay) {
            mergeDrawableStates(state, STATE_PRE_DAY);
        }
        if (mAfterDay) {
            mergeDrawableStates(state, STATE_AFTER_DAY);
        }
        return state;
    }
}
