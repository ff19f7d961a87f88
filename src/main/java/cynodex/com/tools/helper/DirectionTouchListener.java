/*
 * Turns flings on a view into one of four directions. onTouch feeds each event to a
 * GestureDetector that calls back into this class. Only onFling acts: it picks the axis with the
 * greater speed and reports a direction when the travel on that axis exceeds the touch slop.
 * onScroll only logs, and each boolean gesture callback returns false.
 */
package cynodex.com.tools.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DirectionTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = DirectionTouchListener.class.getSimpleName();
    private GestureDetector gestureDetector;
    private int minFlingVelocity;
    private int touchSlop;
    private OnDirctionListener onDirctionListener;

    public DirectionTouchListener(Context context) {
        super();
        gestureDetector = new GestureDetector(context, this);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        // touchSlop is in pixels scaled for the screen density, the same unit as MotionEvent
        // coordinates.
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.i(TAG, "distanceX: " + distanceX + ", distanceY: " + distanceY);
        Log.i(TAG, "e1: " + e1.getX() + ", " + e1.getY() + ", e2: " + e2.getX() + ", " + e2.getY());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Equal speeds on both axes report nothing.
        if(Math.abs(velocityX) > Math.abs(velocityY)){
            // dX is start minus end, so it is positive when the finger moved toward smaller x.
            // With a slop of 24, a move from x 300 to 250 gives 50 and reports RIGHT, while a move
            // from 300 to 290 gives 10 and reports nothing.
            int dX = (int)(e1.getX() - e2.getX());
            if(dX > touchSlop){
                if(onDirctionListener != null){
                    onDirctionListener.onDirect(Direction.RIGHT);
                }
            }else if(dX < -touchSlop){
                if(onDirctionListener != null){
                    onDirctionListener.onDirect(Direction.LEFT);
                }
            }
        }else if(Math.abs(velocityX) < Math.abs(velocityY)){
            // The vertical case mirrors this: a start y greater than the end y by more than the
            // slop reports DOWN, and the opposite reports UP.
            int dY = (int)(e1.getY() - e2.getY());
            if(dY > touchSlop){
                if(onDirctionListener != null){
                    onDirctionListener.onDirect(Direction.DOWN);
                }
            }else if(dY < -touchSlop){
                if(onDirctionListener != null){
                    onDirctionListener.onDirect(Direction.UP);
                }
            }
        }
        return false;
    }

    public interface OnDirctionListener {
        public void onDirect(Direction direction);
    }

    public void setOnDirctionListener(OnDirctionListener onDirctionListener){
        this.onDirctionListener = onDirctionListener;
    }

    public enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN;
    }
}
