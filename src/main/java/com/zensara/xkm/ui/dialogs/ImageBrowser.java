/*
 * Shows a list of image items in a full-screen black Dialog that holds a ViewPager. setImageList
 * copies the list and the start page, and show builds a new dialog and pager on each call. The
 * adapter reads the shared images list each time it asks for a count or a page. Each page is an
 * ImageView that Glide fills from the first non-null of the item's origin, middle and thumbnail
 * URLs.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.vo.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of a notice's images: swipe between them, tap to close. Shows the original
 * image, or the middle size or thumbnail when that is missing.
 */
public class ImageBrowser {

    private final Activity activity;
    /**
     * A copy held here, so later changes to the caller's list do not reach the pager; a null list
     * leaves it empty, and the pager then has no pages.
     */
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private int startPosition;

    public ImageBrowser(Activity activity) {
        this.activity = activity;
    }

    public void setImageList(List<ImageItem> list, int position) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        startPosition = position;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any image closes the whole browser, not just that page.
                        dialog.dismiss();
                    }
                });
                Glide.with(activity).load(urlOf(images.get(position))).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager has a page count to move within; ViewPager clamps an
        // index out of range, so 5 with 3 images opens the last one.
        pager.setCurrentItem(startPosition);
        dialog.setContentView(pager);
        dialog.show();
    }

    private static String urlOf(ImageItem item) {
        if (item.originImageUrl != null) {
            return item.originImageUrl;
        }
        // With origin and middle both null the thumbnail is loaded; if all three are null, Glide
        // is handed null.
        return item.middleImageUrl != null ? item.middleImageUrl : item.thumbnail;
    }
}
