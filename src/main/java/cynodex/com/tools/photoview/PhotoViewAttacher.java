/*
 * Zoom and pan are built by composing two matrices into the view's image matrix. Touches reach
 * onTouch, which feeds ScaleDragDetector; that detector calls back onScale and onDrag here, and a
 * platform GestureDetector handles single and double taps. Every change goes through apply, which
 * first bounds the picture with checkBounds and then sets base-then-supp as the image matrix.
 * update has to run again whenever the drawable or the view size changes, because the base fit
 * depends on both.
 */
package cynodex.com.tools.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import cynodex.com.tools.photoview.gestures.GestureDetector;
import cynodex.com.tools.photoview.gestures.OnGestureListener;

/**
 * Gives an ImageView zoom and pan: the picture is fitted to the view (base matrix), and the
 * user's zoom (1x to 3x) and drag are kept in a second matrix. While the zoomed picture can still
 * move, the parent (a ViewPager) is kept from taking the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    /**
     * Fit of the intrinsic picture into the view; only update writes it.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base fit; its X scale is what getScale reports, so 1
     * means "fitted, not zoomed".
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch result of base followed by supp, rebuilt by displayRect and apply before each use.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues so getScale allocates nothing per touch event.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private OnViewTapListener mViewTapListener;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        mScaleDragDetector = new ScaleDragDetector(imageView, this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mViewTapListener != null)
                            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles between 1x and 2x: at scale 1 the factor is 2/1 = 2; at 2.5
                        // (reached by pinching) the target is 1 and the factor 1/2.5 = 0.4.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        onScale(target / getScale(), e.getX(), e.getY());
                        return true;
                    }
                });
        // Before layout the view is 0x0, so this only resets the matrices; the fit happens when
        // size or drawable changes call update again.
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * Fits the current picture to the view again and drops the user's zoom.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth(), vh = mImageView.getHeight();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio: a 1000x500 picture in a 500x800 view is scaled by 0.5
            // to 500x250 and shifted down by (800 - 250) / 2 = 275.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private RectF displayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null)
            return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Same composition order as apply, so the rectangle matches what is drawn.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture centred on an axis where it is smaller than the view and without gaps
     * where it is larger. Returns true when it had to be pushed back (an edge was reached).
     */
    private boolean checkBounds() {
        RectF r = displayRect();
        if (r == null)
            return false;
        int vw = mImageView.getWidth(), vh = mImageView.getHeight();
        float dx = 0, dy = 0;
        // A narrow picture is centred: width 400 in a 500 view with left at 30 gives dx = 100 / 2
        // - 30 = 20. A wider one is pulled so no gap shows at either side.
        if (r.width() <= vw) dx = (vw - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < vw) dx = vw - r.right;
        if (r.height() <= vh) dy = (vh - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < vh) dy = vh - r.bottom;
        mSuppMatrix.postTranslate(dx, dy);
        // Only the horizontal correction counts as reaching an edge; the vertical one is applied
        // but never reported.
        return Math.abs(dx) > 0.5f;
    }

    /**
     * Bounds the picture (checkBounds) and shows it; returns whether an edge was reached.
     */
    private boolean apply() {
        // Must run before the draw matrix is built, since it changes mSuppMatrix.
        boolean atEdge = checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
        return atEdge;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null)
            return false;
        ViewParent parent = v.getParent();
        // Decided once per gesture: when zoomed, the parent is asked not to intercept, so the
        // first move goes to the drag instead of a page swipe.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null)
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        boolean handled = mScaleDragDetector.onTouchEvent(ev);
        // Taps are not fed while a pinch is in progress, so a two-finger gesture cannot fire a
        // single or double tap.
        if (!mScaleDragDetector.isScaling())
            handled |= mTapDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        boolean atEdge = apply();
        ViewParent parent = mImageView.getParent();
        // At an edge, or at 1x, interception is allowed again, which lets the parent take the
        // swipe once the picture can move no further sideways.
        if (parent != null && !mScaleDragDetector.isScaling())
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE && !atEdge);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The total scale is clamped to 1..3 and the applied factor recomputed from it: at 2.5 a
        // pinch of 1.5 would reach 3.75, so the target is 3 and the factor 3 / 2.5 = 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * scaleFactor));
        float factor = target / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Turns the touch stream into pinch-scale and one-finger drag events.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector mScaleDetector;
        private OnGestureListener mListener;
        private float mLastX, mLastY;
        /**
         * -1 means no finger is tracked; findPointerIndex then gives a negative index and moves
         * are ignored.
         */
        private int mActivePointer = -1;
        private boolean mDragging;

        ScaleDragDetector(View view, OnGestureListener listener) {
            mListener = listener;
            mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, so isInProgress already reflects this
            // event when MOVE is handled below.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointer = ev.getPointerId(0);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Another finger takes over the drag from where it is.
                    int index = ev.getActionIndex() == 0 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 1 : 0;
                    mActivePointer = ev.getPointerId(index);
                    mLastX = ev.getX(index);
                    mLastY = ev.getY(index);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int i = ev.findPointerIndex(mActivePointer);
                    if (i < 0)
                        break;
                    float x = ev.getX(i), y = ev.getY(i);
                    if (!mScaleDetector.isInProgress()) {
                        mDragging = true;
                        mListener.onDrag(x - mLastX, y - mLastY);
                    }
                    // Updated even during a pinch, so the first drag after the pinch ends starts
                    // from the current finger position.
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mActivePointer = -1;
                    mDragging = false;
                    break;
            }
            // Always consumes the event, so onTouch's result never depends on whether a gesture
            // was recognised.
            return true;
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return mDragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }
    }
}
