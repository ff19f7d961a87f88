/*
 * Contract for a touch detector reporting gestures to a listener and exposing scaling/dragging
 * state.
 */
package cynodex.com.tools.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
