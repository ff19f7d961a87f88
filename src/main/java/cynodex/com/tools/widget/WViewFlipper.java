/*
 * Extends ViewFlipper so that touching pauses the automatic flipping and lifting the finger
 * resumes it, while a horizontal fling moves back or forward with animations that match the
 * direction. dispatchTouchEvent sees every event first and stops or restarts flipping. The touch
 * listener then feeds events to a GestureDetector, whose onFling picks showPrevious or showNext.
 * Restarting goes through startFlippingControl, which sets ViewFlipper's private running flags and
 * queues a delayed message on its private handler, using the interval kept here. Both show methods
 * report the newly shown child to an optional showing listener, and a plain click reports it to an
 * optional click listener.
 */
package cynodex.com.tools.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;

import cynodex.com.tools.R;

/**
 * 可自动循环的ViewFlipper，支持手势切换，手动切换后恢复自动切换及其动画
 */
public class WViewFlipper extends ViewFlipper implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {

    private static final String TAG = "WViewFlipper";
    /**
     * Delay in milliseconds before flipping resumes after a touch. It is copied in setFlipInterval
     * because startFlippingControl must pass it to the handler itself, and it is saved across
     * instance state.
     */
    private long interval = 3000;
    private OnItemClickListener onItemClickListener;
    private OnItemShowingListener onItemShowingListener;
    private GestureDetector gestureDetector;

    public WViewFlipper(Context context) {
        super(context);
        init();
    }

    public WViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction keeps the pointer index bits, so secondary pointer down and up events fall to
        // the last branch and restart flipping.
        int action = ev.getAction();
        Log.i(TAG, "dispatchTouchEvent: " + action);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Any down or move halts flipping, so the child under the finger stays put while it is
            // touched.
            stopFlipping();
        } else if (action == MotionEvent.ACTION_UP) {
            // Lifting the finger resets the right-to-left animations before flipping restarts,
            // undoing the left-to-right pair that a backward fling may have set.
            setInAnimation(getContext(), R.anim.in_right_left);
            setOutAnimation(getContext(), R.anim.out_right_left);
            startFlippingControl();
        } else {
            // Other actions, such as cancel, also restart flipping but keep whichever animations
            // were last set.
            startFlippingControl();
        }
        // The event still goes on to normal dispatch, which reaches the touch listener and the
        // gesture detector.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setFlipInterval(int milliseconds) {
        super.setFlipInterval(milliseconds);
        interval = milliseconds;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent state is wrapped under its own key so onRestoreInstanceState can unwrap it
        // before handing it back.
        bundle.putParcelable("instance", super.onSaveInstanceState());
        bundle.putLong("inter", interval);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState here, so it goes to
        // the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            interval = bundle.getLong("inter");
            super.onRestoreInstanceState(bundle.getParcelable("instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setIsLongpressEnabled(true);
        // Being clickable makes the view's own onTouchEvent consume the down event, so the later
        // events of the gesture keep arriving.
        setClickable(true);
        setLongClickable(true);
        setOnTouchListener(this);
        setOnClickListener(this);
        setInAnimation(getContext(), R.anim.in_right_left);
        setOutAnimation(getContext(), R.anim.out_right_left);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Each new gesture restores clickability, undoing the false that onFling sets.
        setClickable(true);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        // Returning true makes the detector report the up event as handled, so onTouch consumes it
        // and the swipe fires no click.
        setClickable(false);
        // 根据滑动方向切换到上一个或下一个
        int xOffset = (int) (e2.getX() - e1.getX());
        // A positive offset means the finger moved right, so it goes back: x from 300 to 500 gives
        // 200. Zero or a negative offset goes forward.
        if (xOffset > 0) {
            setInAnimation(getContext(), R.anim.in_left_right);
            setOutAnimation(getContext(), R.anim.out_left_right);
            showPrevious();
        } else {
            setInAnimation(getContext(), R.anim.in_right_left);
            setOutAnimation(getContext(), R.anim.out_right_left);
            showNext();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events the detector handles, in practice the fling, are consumed. The rest fall
        // through to onTouchEvent and the click handling.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemShowingListener(OnItemShowingListener onItemShowingListener) {
        this.onItemShowingListener = onItemShowingListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The click reports the child shown at the moment of the tap, by its index among the
            // flipper's children.
            int position = getDisplayedChild();
            View view = getChildAt(position);
            onItemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public void showNext() {
        super.showNext();
        if (onItemShowingListener != null) {
            int position = getDisplayedChild();
            View view = getChildAt(position);
            onItemShowingListener.onItemShow(view, position);
        }
    }

    /**
     * 通过反射将ViewFlipper内部状态设为运行中，并在interval之后发送切换消息，恢复自动切换
     */
    private void startFlippingControl() {
        try {
            Class c = ViewFlipper.class;
            // If ViewFlipper lacks any of these private fields, or the handler is null, an
            // exception sends control to the catch block.
            Field flipping = c.getDeclaredField("mStarted");
            flipping.setAccessible(true);
            flipping.set(this, true);
            flipping = c.getDeclaredField("mRunning");
            flipping.setAccessible(true);
            flipping.set(this, true);
            flipping = c.getDeclaredField("mHandler");
            flipping.setAccessible(true);
            Handler hand = (Handler) flipping.get(this);
            // Message 1 goes to ViewFlipper's own handler, delayed by interval, so the parent's
            // handler logic processes it rather than code in this class.
            Message msg = hand.obtainMessage(1);
            hand.sendMessageDelayed(msg, interval);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the private handler, flipping is restarted through the public calls, which
            // post the next flip after the interval.
            stopFlipping();
            startFlipping();
        }
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        if (onItemShowingListener != null) {
            int position = getDisplayedChild();
            View view = getChildAt(position);
            onItemShowingListener.onItemShow(view, position);
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // This passes straight through, so jumping to a child this way does not notify the showing
        // listener; only showNext and showPrevious do.
        super.setDisplayedChild(whichChild);
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface OnItemShowingListener {

        void onItemShow(View view, int position);
    }
}
