/*
 * Callbacks receiving drag deltas, fling start point with velocities, and scale factor with focus.
 */
package cynodex.com.tools.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
