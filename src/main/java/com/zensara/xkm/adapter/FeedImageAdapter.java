/*
 * Builds the image grid's square cells in code and loads each one with Glide, taking the thumbnail
 * when there is one and the original image otherwise. The images only accumulate: addDatasOnly
 * appends, and nothing shown removes entries.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.vo.ImageItem;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.SquareImageView;

/**
 * The image grid of a notice: one square thumbnail per image, built in code.
 */
public class FeedImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageItem> mImages = new ArrayList<ImageItem>();

    public FeedImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adds the images without a refresh; callers set the adapter afterwards.
     */
    public void addDatasOnly(List<ImageItem> images) {
        // A null list is ignored.
        if (images != null) {
            mImages.addAll(images);
        }
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Each cell is full width with its height set by SquareImageView, and CENTER_CROP
            // fills the square.
            imageView = new SquareImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageItem item = getItem(position);
        // Falls back to originImageUrl only when thumbnail is null.
        String url = item.thumbnail != null ? item.thumbnail : item.originImageUrl;
        // Loading into a recycled view makes Glide drop that view's earlier request, so a reused
        // cell shows only its current image.
        Glide.with(mContext).load(url).centerCrop().into(imageView);
        return imageView;
    }
}
