/*
 * Holds the views for one selected-image cell: a square thumbnail and a delete icon, exposed as
 * public fields for the caller to fill and wire. initWidgets looks both up in
 * umeng_comm_image_selected_item.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.zensara.xkm.R;
import cynodex.com.tools.image.widget.SquareImageView;

public class ImageSelectedViewHolder extends ViewHolder {
    public SquareImageView imageView;
    public ImageView deleteImageView;
    @Override
    protected void initWidgets() {
        int selectImageViewResId = R.id.umeng_comm_image_selected;
        int deleteImageViewResId = R.id.umeng_comm_image_delete;
        imageView = findViewById(selectImageViewResId);
        deleteImageView = findViewById(deleteImageViewResId);
        // The delete icon is made visible on every setup, whatever the layout sets by default.
        deleteImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.umeng_comm_image_selected_item;
    }
}
