/*
 * Lists picture folders for a picker popup, with one extra first row that sums over every folder.
 * Callers supply the folders through setData and the chosen row through setSelectIndex, and each
 * of these calls triggers a redraw. getView builds rows in code and keeps their views in a holder
 * stored in the row's tag. Row positions are shifted by one against the folder list, so every row
 * but the first subtracts one before reading a folder.
 */
package cynodex.com.tools.album;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;

import cynodex.com.tools.R;

/**
 * The folder list of the picker's directory popup. Row 0 stands for all images; row i (i > 0)
 * is folder i - 1. Each row shows the folder's cover, name and image count, and the selected
 * row is marked.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Never null, because setData replaces a null argument with an empty list.
     */
    private LinkedList<Folder> mFolders = new LinkedList<>();
    /**
     * A row position, not a folder index; 0 is the all-images row.
     */
    private int mSelectIndex = 0;

    public FolderAdapter(Context context) {
        mContext = context;
    }

    public void setData(LinkedList<Folder> folders) {
        // The given list is kept by reference, so later changes to it show up on the next redraw.
        mFolders = folders == null ? new LinkedList<Folder>() : folders;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        // Skips the redraw when the same row is chosen again.
        if (mSelectIndex != index) {
            mSelectIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One more than the folder count, so an empty folder list still shows the all-images row.
        return mFolders.size() + 1;
    }

    /**
     * The folder of row position; null for row 0 (all images).
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mFolders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int value) {
        // Converts dp to px for the current screen. At density 2.0, dp(8) gives 16 px, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Builds the row views only once per recycled row; later calls reuse them through the tag.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(8), dp(6), dp(8), dp(6));
            holder = new RowHolder();
            holder.cover = new ImageView(mContext);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.cover, new LinearLayout.LayoutParams(dp(64), dp(64)));
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.parseColor("#333333"));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.name.setPadding(dp(12), 0, dp(12), 0);
            // Zero width with weight 1 lets the name fill the space between the cover and the
            // mark.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.mark = new TextView(mContext);
            holder.mark.setText("✓");
            holder.mark.setTextColor(Color.parseColor("#1DBFB7"));
            holder.mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.addView(holder.mark);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        String name;
        int count;
        Image cover;
        if (position == 0) {
            name = "所有图片";
            count = 0;
            // Sums the image counts of all folders, counting a null image list as 0. Folders with
            // 3 and 5 images give "(8)".
            for (Folder f : mFolders)
                count += f.images == null ? 0 : f.images.size();
            // The first row borrows the cover of the first folder, or has none when there are no
            // folders.
            cover = mFolders.isEmpty() ? null : mFolders.getFirst().cover;
        } else {
            Folder folder = mFolders.get(position - 1);
            name = folder.name;
            count = folder.images == null ? 0 : folder.images.size();
            cover = folder.cover;
        }
        holder.name.setText(name + " (" + count + ")");
        // INVISIBLE rather than GONE keeps the mark's space, so names stay the same width in every
        // row.
        holder.mark.setVisibility(position == mSelectIndex ? View.VISIBLE : View.INVISIBLE);
        if (cover != null) {
            // Loads the cover from its file path and shows default_error if loading fails.
            Glide.with(mContext).load(new File(cover.path)).error(R.mipmap.default_error).centerCrop().into(holder.cover);
        } else {
            // Set directly so a recycled row does not keep another folder's cover.
            holder.cover.setImageResource(R.mipmap.default_error);
        }
        return convertView;
    }

    private static class RowHolder {
        ImageView cover;
        TextView name;
        TextView mark;
    }
}
