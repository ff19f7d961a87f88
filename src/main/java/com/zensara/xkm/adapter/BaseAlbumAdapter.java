/*
 * Shows a grid of album images from strings that are either web URLs or local file paths, loading
 * each with Glide into a square image view that shows a placeholder while loading and the same
 * image on error.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.util.CommonUtil;

import java.io.File;
import java.util.List;

import cynodex.com.tools.image.widget.SquareImageView;

public class BaseAlbumAdapter extends cynodex.com.tools.adapter.CommonAdapter<String> {
    public BaseAlbumAdapter(Context context) {
        super(context);
    }

    public BaseAlbumAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag so recycled rows skip the view lookup.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_albums, parent, false);
            viewHolder.draweeView = (SquareImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String uriString = getListItem(position);

        if (uriString.startsWith("http://") || uriString.startsWith("https://")) {
            Glide.with(getContext()).load(uriString).error(R.drawable.place_holder_image).placeholder(R.drawable.place_holder_image).thumbnail(Glide.with(getContext()).load(CommonUtil.pickImageUrl(uriString, 100))).into(viewHolder.draweeView);
        } else {
            Glide.with(getContext()).load(new File(uriString)).error(R.drawable.place_holder_image).placeholder(R.drawable.place_holder_image).thumbnail(Glide.with(getContext()).load(CommonUtil.pickImageUrl(uriString, 100))).into(viewHolder.draweeView);
        }

        return convertView;
    }

    private class ViewHolder {
        SquareImageView draweeView;
    }

}
