/*
 * Shows a list of image URLs or local paths in an adapter view. It uses a single-image layout when
 * the list holds exactly one item and a grid cell layout otherwise. Each row's ViewHolder is kept
 * under the R.id.clamp tag and records which layout the row was inflated for.
 */
package cynodex.com.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import cynodex.com.tools.R;

public class ListGridAlbumAdapter extends CommonAdapter<String> {



    public ListGridAlbumAdapter(Context context) {
        super(context);
    }

    public ListGridAlbumAdapter(Context context, List<String> images) {
        super(context, images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView==null || ((ViewHolder) convertView.getTag(R.id.clamp)).single != (getCount() == 1)) {
            vh = new ViewHolder();
            vh.single = getCount() == 1;
            // The layout is picked from the item count when a view is inflated. A recycled
            // view made for the other mode is inflated again.
            if (vh.single) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_image, parent, false);
            }else
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_images_item, parent, false);
            vh.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(R.id.clamp, vh);
        }else
            vh = (ViewHolder) convertView.getTag(R.id.clamp);
        String imageUrl = getListItem(position);
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            Glide.with(getContext()).load(imageUrl).error(R.mipmap.default_error).into(vh.imageView);
        } else {
            Glide.with(getContext()).load(new File(imageUrl)).error(R.mipmap.default_error).into(vh.imageView);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        boolean single;
    }
}
