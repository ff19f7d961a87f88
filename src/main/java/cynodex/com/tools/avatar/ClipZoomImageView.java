/*
 * Keeps all placement of the picture in one Matrix that every gesture changes and then hands to
 * the view with setImageMatrix. fitFrame sets the starting scale once per picture and size, with
 * mInitScale at -1 marking that it still has to run; setImageDrawable and a changed layout reset
 * that mark. Pinch, double-tap and drag each change the matrix, call checkBorder to slide the
 * picture back over the frame, then apply it. The frame square is computed the same way
 * ClipImageBorderView draws it.
 */
package cynodex.com.tools.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;

/**
 * The picture under the clip frame. It starts scaled so that it just covers the frame, centred;
 * the user can pinch or double-tap to zoom (up to 4 times that) and drag it, and it never leaves
 * a gap inside the frame. clip() returns what lies inside the frame.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Highest zoom as a multiple of the starting scale, which is also the lowest allowed.
     */
    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading the matrix, reused so getScale allocates nothing.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private int mHorizontalPadding;
    /**
     * -1 means the picture has not been fitted yet; a positive value is the fitted scale.
     */
    private float mInitScale = -1;
    private float mLastX, mLastY;
    /**
     * Finger count of the last event seen; 0 after a gesture ends, so the next touch starts a
     * fresh drag.
     */
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap zooms to twice the starting scale, or back to it once at or above
                // that. Example: starting scale 0.5 and current 0.6 give target 1.0 and a factor
                // of about 1.67, about the tapped point.
                float target = getScale() < mInitScale * 2 ? mInitScale * 2 : mInitScale;
                float factor = target / getScale();
                mMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkBorder();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        // Set before the picture is fitted; a change after fitting does not refit, though frame()
        // and checkBorder use the new value at once.
        this.mHorizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Forgetting the old fit makes the new picture be fitted; if the view has no size yet,
        // fitFrame waits for onLayout.
        mInitScale = -1;
        fitFrame();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            mInitScale = -1;
        // Called on every layout pass, but only does work while mInitScale is unset.
        fitFrame();
    }

    /** The clip square in view coordinates. */
    private RectF frame() {
        int side = getWidth() - 2 * mHorizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    /**
     * Scales the picture so its shorter side fills the frame and centres it on the view.
     */
    private void fitFrame() {
        Drawable d = getDrawable();
        // Without a picture or a size the fit is left for a later call.
        if (mInitScale > 0 || d == null || getWidth() == 0 || getHeight() == 0)
            return;
        // Drawables with no intrinsic size are treated as view-sized.
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
        float side = getWidth() - 2 * mHorizontalPadding;
        // The larger ratio makes the shorter side equal the frame. Example: frame 960 and picture
        // 2000 by 1500 give max(0.48, 0.64) = 0.64, so the picture becomes 1280 by 960.
        mInitScale = Math.max(side / dw, side / dh);
        mMatrix.reset();
        // The picture is first centred on the view, then scaled about the view's centre, so it
        // stays centred.
        mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Scaling is always uniform and nothing rotates, so the X scale is the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF();
        if (d != null) {
            int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
            int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
            rect.set(0, 0, dw, dh);
            // Maps the picture's own bounds through the matrix to get where it lies on screen.
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /** Moves the picture back so that it covers the whole frame. */
    private void checkBorder() {
        RectF r = imageRect();
        RectF f = frame();
        float dx = 0, dy = 0;
        // As the scale never falls below the fitted one, the picture is at least as large as the
        // frame, so only one side per axis can show a gap. Example: picture left at 100 and frame
        // left at 60 move it 40 px left.
        if (r.left > f.left) dx = f.left - r.left;
        else if (r.right < f.right) dx = f.right - r.right;
        if (r.top > f.top) dy = f.top - r.top;
        else if (r.bottom < f.bottom) dy = f.bottom - r.bottom;
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null)
            return true;
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Clamps the resulting scale, not the factor. Example: starting scale 0.64 gives a limit
        // of 2.56; at 2.4 a factor of 1.2 would give 2.88, so the factor becomes 2.56 / 2.4.
        float target = Math.max(mInitScale, Math.min(mInitScale * MAX_ZOOM, scale * factor));
        factor = target / scale;
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBorder();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A consumed double-tap ends handling of this event; other events reach both the pinch
        // detector and the drag code below.
        if (mGestureDetector.onTouchEvent(event))
            return true;
        mScaleDetector.onTouchEvent(event);
        // Drags follow the centre of all fingers; a change of finger count restarts the drag.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Re-anchoring when fingers are added or lifted keeps the jump of the finger centre from
        // moving the picture.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                checkBorder();
                setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The part of the picture inside the frame, as a square bitmap of the frame's size in px.
     */
    public Bitmap clip() {
        // The whole view is drawn off screen first so the result matches what is shown, matrix
        // included.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        RectF f = frame();
        // Float edges are truncated to whole pixels.
        return Bitmap.createBitmap(bitmap, (int) f.left, (int) f.top, (int) f.width(), (int) f.height());
    }

    /**
     * Writes clip() to the file as a PNG. False when the file could not be written.
     */
    public boolean clipToPath(String path) {
        Bitmap bitmap = clip();
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            // PNG is lossless, so the quality 100 has no effect; a failed encode is turned into an
            // IOException so it takes the same false path as a write failure.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Could not encode the picture to " + path);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed even after a failure; an error while closing is ignored and
            // does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
