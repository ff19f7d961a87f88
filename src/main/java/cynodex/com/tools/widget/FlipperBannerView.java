/*
 * A banner that stacks a WViewFlipper of pages with a row of dot indicators pinned to the bottom
 * of the frame. addPageView adds a page and a dot together, so dot i stays paired with page i.
 * When the flipper reports a shown page through onItemShow, the dot at that index switches to the
 * selected image and the rest to the normal one. onInterceptTouchEvent keeps horizontal swipes
 * from the parent while letting mostly vertical moves through. The dot margin and images are saved
 * and restored with the view state.
 */
package cynodex.com.tools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cynodex.com.tools.R;

public class FlipperBannerView extends FrameLayout implements WViewFlipper.OnItemShowingListener{

    private static final String TAG = "FlipperBannerView";
    private WViewFlipper viewFlipper;

    private LinearLayout pointerParent;

    /**
     * Gap on each side of a dot, in pixels after dip2px; it defaults to 2dp.
     */
    private int dotMargin;

    private int dotResSelected,dotResNormal;

    /**
     * Index of the last page reported by onItemShow; used to mark its dot again when the view is
     * reattached.
     */
    private int currentPosition;

    public FlipperBannerView(Context context) {
        super(context);
        init();
    }

    public FlipperBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipperBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlipperBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        viewFlipper = new WViewFlipper(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewFlipper.setLayoutParams(layoutParams);

        // The flipper is added before the dot row, so the FrameLayout draws the dots over the
        // pages.
        addView(viewFlipper);

        viewFlipper.setOnItemShowingListener(this);

        pointerParent = new LinearLayout(getContext());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        int padding = dip2px(8);
        pointerParent.setPadding(0,padding,0,padding);
        pointerParent.setGravity(Gravity.CENTER_HORIZONTAL);
        pointerParent.setLayoutParams(lp);
        pointerParent.setOrientation(LinearLayout.HORIZONTAL);

        addView(pointerParent);

        dotResSelected = R.drawable.page_dot_selected;
        dotResNormal = R.drawable.page_dot_normal;
        dotMargin = dip2px(2);
    }

    /**
     * 设置底部小圆点居左边、还是居右边
     *
     * @param dotGravity 需要展示的方向
     */
    public void setDotGravity(int dotGravity) {
        pointerParent.setGravity(dotGravity);
    }

    /**
     * 自定义选中时或没有选中时候的图标
     *
     * @param dotResNormal   正常状态下的图标
     * @param dotResSelected 选中时候的图标
     */
    public void setDotResource(@DrawableRes int dotResNormal, @DrawableRes int dotResSelected) {
        // New images apply to dots added afterwards and to every dot at the next onItemShow; dots
        // already shown keep their image until then.
        this.dotResNormal = dotResNormal;
        this.dotResSelected = dotResSelected;
    }

    public void startFlipping() {
        viewFlipper.startFlipping();
    }

    public void stopFlipping() {
        viewFlipper.stopFlipping();
    }

    public void setAutoStart(boolean autoStart) {
        viewFlipper.setAutoStart(autoStart);
    }

    public void setFlipInterval(int mills) {
        viewFlipper.setFlipInterval(mills);
    }

    public void setDotMargin(int dotMargin) {
        // Like setDotResource, this affects only dots added later; existing dots keep their
        // margins.
        this.dotMargin = dip2px(dotMargin);
    }

    public void addPageView(View view, int dotWidth){
        viewFlipper.addView(view);

        // dotWidth is in dp and sizes both sides, e.g. 6dp at density 2 gives a 12 by 12 pixel
        // dot.
        int width = dip2px(dotWidth);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        imageView.setLayoutParams(layoutParams);
        // Margins are set on the params object already attached to the ImageView, so they still
        // take effect.
        layoutParams.leftMargin = dotMargin;
        layoutParams.rightMargin = dotMargin;
        imageView.setImageResource(dotResNormal);
        pointerParent.addView(imageView);
    }

    private float mDownX;
    private float mDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Blocking the parent from the first touch lets the move step decide the direction
                // before any scrolling ancestor can take the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();

                float dx = Math.abs(currentX - mDownX);
                float dy = Math.abs(currentY - mDownY);
                // Compares travel since the down event, e.g. 30 px across and 10 px down keeps the
                // parent blocked; equal travel counts as vertical and hands the gesture back.
                if (dx > dy) {
                    // 横向滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // 纵向滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // The direction choice works only through the parent's disallow flag; interception itself
        // is left to FrameLayout.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置指针的高度，例如dots和viewFlipper重合在一起，必须给出一个偏移量
     * @param bottomDp 指针的底部位置偏移量
     */
    public void setPointerBottomMargin(int bottomDp){
        // The cast holds because init gave the dot row FrameLayout params; setting them again
        // triggers a new layout.
        LayoutParams lp = (LayoutParams) pointerParent.getLayoutParams();
        lp.bottomMargin = dip2px(bottomDp);
        pointerParent.setLayoutParams(lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Marks the current page's dot as selected; with no pages getChildAt returns null and
        // nothing changes.
        ImageView imageView = (ImageView) pointerParent.getChildAt(currentPosition);
        if (imageView != null) {
            imageView.setImageResource(dotResSelected);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // These keys must match those read in onRestoreInstanceState; the margin is stored in
        // pixels and restored without conversion.
        bundle.putParcelable("instance",super.onSaveInstanceState());
        bundle.putInt("dMargin",dotMargin);
        bundle.putInt("normal",dotResNormal);
        bundle.putInt("select",dotResSelected);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state other than the Bundle built in onSaveInstanceState goes straight to the
        // superclass.
        if(state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            dotMargin = bundle.getInt("dMargin");
            dotResNormal = bundle.getInt("normal");
            dotResSelected = bundle.getInt("select");

            super.onRestoreInstanceState(bundle.getParcelable("instance"));
        }else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setOnItemClickListener(WViewFlipper.OnItemClickListener onItemClickListener){
        viewFlipper.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemShow(View v,int position) {
        currentPosition = position;
        // Loops over the flipper's children and expects a dot at each index, which holds while
        // pages are added only through addPageView.
        int count = viewFlipper.getChildCount();
        for (int i=0;i<count;i++){
            ImageView imageView = (ImageView) pointerParent.getChildAt(i);
            if(i == position){
                imageView.setImageResource(dotResSelected);
            }else {
                imageView.setImageResource(dotResNormal);
            }
        }
    }

    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 3dp at density 1.5 is 4.5
        // + 0.5 = 5.0, giving 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
