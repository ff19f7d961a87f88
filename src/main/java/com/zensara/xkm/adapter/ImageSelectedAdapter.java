package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zensara.xkm.adapter.viewholder.ImageSelectedViewHolder;
import com.zensara.xkm.constants.CmnConstants;

import java.util.List;

/**
 * The picked images of a new notice, each with a delete icon, and a trailing "+" tile
 * (CmnConstants.ADD_IMAGE_PATH_SAMPLE) while fewer than CmnConstants.MAX_IMG_SELECTED (6) are
 * picked, the limit the screens' own appendAddImageIfLessThanNine keep.
 */
public class ImageSelectedAdapter extends CommonAdapter<String, ImageSelectedViewHolder> {

    public ImageSelectedAdapter(Context context) {
        super(context);
    }

    /**
     * Appends the "+" tile when the list holds fewer than six entries and has none yet.
     */
    public void appendAddImageIfLessThanNine(List<String> paths) {
        if (paths.size() < CmnConstants.MAX_IMG_SELECTED && !paths.contains(CmnConstants.ADD_IMAGE_PATH_SAMPLE)) {
            paths.add(CmnConstants.ADD_IMAGE_PATH_SAMPLE);
        }
    }

    @Override
    protected ImageSelectedViewHolder createViewHolder() {
        return new ImageSelectedViewHolder();
    }

    @Override
    protected void setItemData(final int position, ImageSelectedViewHolder viewHolder, View rootView) {
        String path = getItem(position);
        if (CmnConstants.ADD_IMAGE_PATH_SAMPLE.equals(path)) {
            Glide.clear(viewHolder.imageView);
            viewHolder.imageView.setImageResource(android.R.drawable.ic_input_add);
            viewHolder.deleteImageView.setVisibility(View.GONE);
            viewHolder.deleteImageView.setOnClickListener(null);
        } else {
            Glide.with(mContext).load(path).centerCrop().into(viewHolder.imageView);
            viewHolder.deleteImageView.setVisibility(View.VISIBLE);
            viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> paths = getDataSource();
                    if (position < paths.size()) {
                        paths.remove(position);
                        appendAddImageIfLessThanNine(paths);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
