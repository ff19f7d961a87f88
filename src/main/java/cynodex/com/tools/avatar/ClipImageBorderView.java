/*
 * Draws the crop guide in onDraw from the view's size and the padding given by
 * setHorizontalPadding; the square is computed the same way as ClipZoomImageView's frame, so both
 * line up when given the same size and padding.
 */
package cynodex.com.tools.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The frame drawn over the picture being cut: a square as wide as the view less the horizontal
 * padding on each side, centred vertically, with the area outside it dimmed.
 */
public class ClipImageBorderView extends View {
    private int mHorizontalPadding;
    /**
     * 1 dp in px, fixed at construction.
     */
    private final int mBorderWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: 1080 px wide with 60 px padding gives a 960 px side; at 1920 px high the square
        // starts at 480.
        int side = width - 2 * mHorizontalPadding;
        int top = (height - side) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        // Four rectangles above, below, left and right of the square dim everything except it,
        // leaving the inside clear.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + side, width, height, mPaint);
        canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, top + side, mPaint);
        // The outline reuses the same paint, so style, width and colour are all set again.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + side, mPaint);
    }
}
