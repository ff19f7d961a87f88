/*
 * Shows one view in its own window through WindowManager, placed at a fraction of the screen, and
 * lets the user drag and tap it. setFloatingView removes any earlier view and calls init. init
 * builds the layout params, works out the start position, adds the view and attaches a touch
 * listener. That listener moves the window during a drag and reports a tap to the click listener
 * when the finger moved less than the touch slop. The rates must be set before setFloatingView,
 * because the position is computed only inside init.
 */
package cynodex.com.tools.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 用于创建在其他窗口上层的窗口
 */
public class FlotatingWindow {

    private WindowManager.LayoutParams wmParams;
    private WindowManager wm;
    private View floatingView;
    //水平位置
    private int horizontalPosition;
    //垂直位置
    private int verticalPosition;
    private OnFloatingClickListener clickListener;
    private Context context;

    /**
     * horizontalRate和verticalRate是确定窗口在当前屏幕中的位置的
     * 值在0-1之间，竖直方向上越小越靠近屏幕上方，反之靠近屏幕下方，水平方向上越小越靠近屏幕左侧，反之靠近屏幕右侧
     */
    private float horizontalRate = 1;
    private float verticalRate = 0.5f;

    public FlotatingWindow(Context context) {
        this.context = context;
    }

    public void setHorizontalRate(float rate) {
        horizontalRate = rate;
    }

    public void setVerticalRate(float rate) {
        verticalRate = rate;
    }

    /**
     * 设置一个浮动的view
     */
    public void setFloatingView(View view) {
        // The old view is removed only if it is still attached, so replacing a view leaves just
        // the new one on screen.
        if (wm != null && floatingView != null && floatingView.getParent() != null) {
            wm.removeView(floatingView);
        }
        this.floatingView = view;
        init();
    }

    public void setOnFloatingClickListener(OnFloatingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void init() {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A new params object is built on every call, so settings from an earlier view do not
        // carry over.
        wmParams = new WindowManager.LayoutParams();
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        //设置窗口不获取焦点
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //获取屏幕相关参数
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 设置悬浮窗口长宽数据
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //测量浮动view的尺寸，用于计算显示位置
        floatingView.measure(0, 0);
        //默认显示位置在最右方的中间
        if (horizontalPosition == 0) {
            // The position is computed only while it is still 0, so a later setFloatingView reuses
            // the first position rather than the dragged one. Example: screen width 1080, view
            // width 120 and rate 1 give 960, the right edge. The compound assignment truncates the
            // float product back to int.
            horizontalPosition = dm.widthPixels - floatingView.getMeasuredWidth();
            horizontalPosition *= horizontalRate;
        }
        if (verticalPosition == 0) {
            // With screen height 1920, view height 120 and rate 0.5, the start y is 900, which
            // centers the view vertically.
            verticalPosition = dm.heightPixels - (floatingView.getMeasuredHeight());
            verticalPosition *= verticalRate;
        }
        wmParams.x = horizontalPosition;
        wmParams.y = verticalPosition;
        //设置透明背景
        wmParams.format = PixelFormat.TRANSLUCENT;
        //设置对齐
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 显示浮动view
        wm.addView(floatingView, wmParams);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop is the distance a finger may move and still count as a tap.
        final int touchSlop = configuration.getScaledTouchSlop();
        floatingView.setOnTouchListener(new View.OnTouchListener() {

            private float mTouchX;
            private float mTouchY;
            private float x;
            private float y;

            private float mStartX;
            private float mStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY() - getStatusBarHeight();

                switch (event.getAction()) {
                    //手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                    case MotionEvent.ACTION_DOWN:
                        // The finger's offset inside the view is kept so the view does not jump
                        // under the finger while it is dragged.
                        mTouchX = event.getX();
                        mTouchY = event.getY();

                        mStartX = x;
                        mStartY = y;
                        break;
                    //手指移动的时候更新小悬浮窗的位置
                    case MotionEvent.ACTION_MOVE:
                        // The window's top-left corner follows the finger minus that offset. For
                        // example, raw x 500 with a touch 40 pixels into the view puts x at 460.
                        wmParams.x = (int) (x - mTouchX);
                        wmParams.y = (int) (y - mTouchY);
                        wm.updateViewLayout(floatingView, wmParams);
                        break;
                    //手指离开屏幕或者被拦截时都判断是否为点击事件
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float endX = x;
                        float endY = y;
                        // A move of touchSlop or more on either axis counts as a drag, not a
                        // click.
                        if (Math.abs(endX - mStartX) < touchSlop && Math.abs(endY - mStartY) < touchSlop) {
                            if (clickListener != null) {
                                clickListener.onFloatClick(v);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling. The view must
                // therefore consume the down event, for example by being clickable, to receive the
                // move and up events.
                return false;
            }

        });
    }

    public View getFloatingView() {
        return floatingView;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status bar dimension by name. When no such resource exists it
        // returns 0, which leaves y unadjusted.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public interface OnFloatingClickListener {

        void onFloatClick(View view);
    }
}
