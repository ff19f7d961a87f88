/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching intent's "data"
 * list, starting at its "position" extra, and lets the user delete the current image. A pager
 * adapter builds one zoomable view per path and loads remote URLs and local files through Glide. A
 * shared progress bar, a shared tap listener and the header title all follow the page index held
 * in currentPos. Deletions change the list in place. Leaving by back press, by tapping the title
 * or by deleting the last image returns the edited list as the "data" extra with RESULT_OK.
 */
package cynodex.com.tools.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.R;
import cynodex.com.tools.photoview.PhotoView;
import cynodex.com.tools.photoview.PhotoViewAttacher;
import cynodex.com.tools.widget.HackyViewPager;

/**
 * 图片预览
 */
public class PreviewEditActivity extends Activity implements View.OnClickListener {
    /**
     * Bundle key under which the pager's locked flag survives activity recreation; onCreate reads
     * it back.
     */
    private static final String ISLOCKED_ARG = "isLocked";

    private HackyViewPager mViewPager;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private View headView;

    /**
     * One instance is set on every page, so the hidden flag is shared: hiding the header on one
     * image keeps it hidden after swiping to another, until the next tap on any page.
     */
    private PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        private boolean isHiden = false;

        @Override
        public void onViewTap(View view, float x, float y) {
            if (isHiden) {
                Animation animation = AnimationUtils.loadAnimation(PreviewEditActivity.this, R.anim.fab_slide_in_from_top);
                headView.startAnimation(animation);
                headView.setVisibility(View.VISIBLE);
            } else {
                Animation animation = AnimationUtils.loadAnimation(PreviewEditActivity.this, R.anim.fab_slide_out_to_top);
                headView.startAnimation(animation);
                headView.setVisibility(View.GONE);
            }
            isHiden = !isHiden;
        }
    };
    /**
     * The same list object is handed to the adapter, so removals made in onClick are seen by the
     * adapter without copying.
     */
    private ArrayList<String> datas;
    private int currentPos;
    /**
     * Attached only to remote loads. Both outcomes just hide the spinner, and returning false lets
     * Glide go on to show the image or the error drawable itself.
     */
    private RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_edit);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        headView = findViewById(R.id.rl_head);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        // Only the locked flag is restored here; the page index is taken again from the intent
        // below.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            mViewPager.setLocked(isLocked);
        }

        datas = getIntent().getStringArrayListExtra("data");
        SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(datas);
        mViewPager.setAdapter(pagerAdapter);
        currentPos = getIntent().getIntExtra("position", 0);
        mViewPager.setCurrentItem(currentPos);
        // Integer addition runs before the string join, so position 0 in a list of 5 shows "1/5".
        tvTitle.setText(currentPos + 1 + "/" + datas.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Must match the visible page, because the delete handler removes the item at this
                // index.
                currentPos = position;
                tvTitle.setText(currentPos + 1 + "/" + datas.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        overridePendingTransition(R.anim.image_browser_in, R.anim.image_browser_out);
    }

    /**
     * Returns the possibly shortened list to the caller instead of cancelling, so a back press
     * always reports RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("data", datas);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private class SamplePagerAdapter extends PagerAdapter {

        private List<String> datas;

        public SamplePagerAdapter(List<String> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            String path = datas.get(position);
            // Paths with an http or https scheme are fetched over the network, and the spinner
            // stays visible until the listener hides it; any other path is read as a local file
            // with no spinner.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(PreviewEditActivity.this)
                        .load(path)
                        .error(R.mipmap.default_error)
                        .listener(requestListener)
                        .into(photoView);
            } else {
                // One progress bar serves every page, and ViewPager also builds neighbouring
                // pages, so whichever page was created or finished loading last decides whether
                // the bar shows.
                progressBar.setVisibility(View.GONE);
                Glide.with(PreviewEditActivity.this)
                        .load(new File(path))
                        .error(R.mipmap.default_error)
                        .into(photoView);
            }
            photoView.setOnViewTapListener(onViewTapListener);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, which
         * is how a deletion reaches the screen; keeping the old positions would leave the removed
         * image visible.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_title) {
            onBackPressed();
        } else if (id == R.id.iv_delete) {
            // Guards against a null list or an index outside it before removing.
            if (datas != null && currentPos >= 0 && currentPos < datas.size()) {
                datas.remove(currentPos);
                // Removing the last image closes the preview at once and returns the empty list.
                if (datas.isEmpty()) {
                    onBackPressed();
                } else {
                    // The index is left unchanged, so the image that followed the deleted one
                    // takes its slot: deleting at index 0 of 3 keeps index 0, and the title reads
                    // "1/2".
                    mViewPager.getAdapter().notifyDataSetChanged();
                    tvTitle.setText(currentPos + 1 + "/" + datas.size());
                }
            }
        }
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    /**
     * Stores the pager's locked flag before the superclass saves view state, so onCreate can
     * reapply it.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, mViewPager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
