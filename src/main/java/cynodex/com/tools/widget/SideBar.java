/*
 * A vertical strip of 27 index letters drawn in equal cells. A touch position is turned into a
 * cell index; each change of index is reported to the listener once and shown in the dialog text
 * view, and lifting the finger clears it. Two states mark a letter: choose (under the finger) and
 * current (set from outside through setCurrent).
 */
package cynodex.com.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index strip beside a sorted list. Touching or sliding over it reports the letter under
 * the finger and shows it in the dialog text view; setCurrent marks the letter of the list's
 * first visible row.
 */
public class SideBar extends View {
    /**
     * 26 letters plus "#"; cell height and touch index both divide by this length.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CURRENT = Color.parseColor("#1DBFB7");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /** The letter under the finger, or -1. */
    private int choose = -1;
    /**
     * Letter marked from outside; compared without case and may be null.
     */
    private String current;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    /**
     * Marks the given letter (e.g. the sort letter of the first visible row).
     */
    public void setCurrent(String letter) {
        // Null-safe, case-insensitive change check so redraws happen only when the mark really
        // moves.
        if (letter == null ? current != null : !letter.equalsIgnoreCase(current)) {
            current = letter;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height 540 gives cells of 20; letter i is centred at 20 * i + 10.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean marked = i == choose || LETTERS[i].equalsIgnoreCase(current);
            paint.setColor(marked ? COLOR_CURRENT : COLOR_NORMAL);
            paint.setFakeBoldText(marked);
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // to centre the glyph vertically in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With height 540, y = 100 gives (int)(100 / 540 * 27) = 5, "F". The cast truncates toward
        // zero, so y slightly above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null)
                    textDialog.setVisibility(View.INVISIBLE);
                invalidate();
                break;
            default:
                // Out-of-range indexes (finger slid past the ends) are ignored, and the listener
                // fires only when the cell changes.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null)
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
        }
        // Consuming every event keeps the whole gesture, including the final UP, coming to this
        // view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
