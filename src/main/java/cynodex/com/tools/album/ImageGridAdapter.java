/*
 * Feeds a grid of picker cells from a list of Image objects, with an optional camera cell in
 * front, and keeps the picks as a set of paths. Callers load data with setData, seed or replace
 * the picks with setDefaultSelected, appendSelectList or clearSelected, and set the cell size once
 * the grid is measured; each of these calls notifyDataSetChanged so the grid rebinds. getView
 * builds or reuses a cell, paints it from the set and wires its indicator to onIndicatorClicked,
 * which updates the set and rebinds again. Picks are matched by path string, so two cells with the
 * same path are picked or unpicked together.
 */
package cynodex.com.tools.album;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import cynodex.com.tools.R;
import cynodex.com.tools.image.widget.SquareImageView;

/**
 * The picker's image grid. With the camera cell shown, cell 0 is the camera and image i is cell
 * i + 1. Each image cell has a select indicator in its corner: tapping it tells the listener
 * first, then toggles the image here, following the same rules as the picker: in single mode
 * (1) a new pick replaces the old one, in multi mode a new pick is refused once the maximum is
 * selected.
 */
public class ImageGridAdapter extends BaseAdapter {
    /**
     * These index getViewTypeCount's two kinds, so the list only hands getView a recycled view
     * made for the same kind of cell; getView's casts of convertView rely on that.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private final Context mContext;
    private boolean showCamera;
    private LinkedList<Image> mImages = new LinkedList<>();
    /**
     * Picked paths in the order they were picked; being a set, it holds a path at most once.
     */
    private final Set<String> mSelected = new LinkedHashSet<>();
    /**
     * 1 is single choice; any other value lets several pictures be picked, up to mMaxSelectable.
     */
    private int mChoiceMode = 2;
    private int mMaxSelectable = 9;
    /**
     * 0 until setItemSize is called; until then image cells wrap their content and the camera cell
     * is 100 dp high.
     */
    private int mItemSize;
    private OnIndicatorClickListener mListener;

    public ImageGridAdapter(Context context, boolean showCamera) {
        mContext = context;
        this.showCamera = showCamera;
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int position, Image image);
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        mListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    public void setMaxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public void setData(LinkedList<Image> images) {
        // The list is kept as passed, not copied; null is stored as an empty list so getCount and
        // getItem need no null checks.
        mImages = images == null ? new LinkedList<Image>() : images;
        notifyDataSetChanged();
    }

    /**
     * The paths of all images shown, in grid order, for the preview.
     */
    public ArrayList<String> getPreviewList() {
        // Index i here is image i, which is cell i + 1 when the camera cell is shown, so the
        // preview position of a tapped cell is its position less one in that case.
        ArrayList<String> list = new ArrayList<>(mImages.size());
        for (Image image : mImages)
            list.add(image.path);
        return list;
    }

    /**
     * Marks exactly the given paths as selected.
     */
    public void setDefaultSelected(LinkedList<String> paths) {
        replaceSelected(paths);
    }

    /**
     * Takes the selection handed back by the preview: exactly these paths are selected.
     */
    public void appendSelectList(ArrayList<String> paths) {
        replaceSelected(paths);
    }

    private void replaceSelected(Collection<String> paths) {
        // Clearing first makes the call a replacement, not a merge; null leaves nothing picked.
        mSelected.clear();
        if (paths != null)
            mSelected.addAll(paths);
        notifyDataSetChanged();
    }

    public void clearSelected() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the side of a cell in px; the grid computes it from its width after layout.
     */
    public void setItemSize(int itemSize) {
        // Rebinding only when the size really changes keeps repeated layout passes from redrawing
        // the grid.
        if (mItemSize != itemSize) {
            mItemSize = itemSize;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        return mImages.size() + (showCamera ? 1 : 0);
    }

    /**
     * The image of the cell; null for the camera cell.
     */
    @Override
    public Image getItem(int position) {
        // Example with the camera shown: position 0 gives index -1 and null, position 3 gives
        // image 2; without the camera, position 3 gives image 3.
        int index = showCamera ? position - 1 : position;
        return index >= 0 && index < mImages.size() ? mImages.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int value) {
        // Converts dp to px for this screen; the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Image cells take the size from setItemSize; before it is set they wrap the square
        // picture.
        int height = mItemSize > 0 ? mItemSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getItemViewType(position) == TYPE_CAMERA) {
            // A recycled camera cell is reused as is; its text, colours and height are set again
            // on every bind.
            TextView camera = convertView != null ? (TextView) convertView : new TextView(mContext);
            camera.setText("拍照");
            camera.setGravity(Gravity.CENTER);
            camera.setTextColor(Color.WHITE);
            camera.setBackgroundColor(Color.parseColor("#FF555555"));
            camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mItemSize > 0 ? mItemSize : dp(100)));
            return camera;
        }
        CellHolder holder;
        // A new cell is a frame holding the square picture and, over its top right corner, a 28 dp
        // indicator; the holder stored as the tag lets recycled cells skip this work.
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mContext);
            holder = new CellHolder();
            holder.image = new SquareImageView(mContext);
            holder.image.setScaleType(SquareImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.indicator = new TextView(mContext);
            holder.indicator.setGravity(Gravity.CENTER);
            holder.indicator.setTextColor(Color.WHITE);
            holder.indicator.setContentDescription("选择");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.RIGHT);
            lp.setMargins(0, dp(4), dp(4), 0);
            cell.addView(holder.indicator, lp);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (CellHolder) convertView.getTag();
        }
        // Layout params are set on every bind, not only on creation, so a cell recycled from
        // before setItemSize takes the new height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final Image image = getItem(position);
        // The indicator's mark and colour and the picture's dim filter all follow mSelected,
        // looked up by path.
        boolean selected = mSelected.contains(image.path);
        holder.indicator.setText(selected ? "✓" : "");
        holder.indicator.setBackgroundColor(selected ? Color.parseColor("#FF1DBFB7") : Color.parseColor("#66000000"));
        holder.image.setColorFilter(selected ? Color.parseColor("#66000000") : Color.TRANSPARENT);
        // The listener is set on every bind because a recycled cell's old listener would still
        // point at the image it showed before.
        holder.indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIndicatorClicked(position, image);
            }
        });
        // Loading into a recycled view makes Glide drop that view's earlier request, so a fast
        // scroll does not leave an old picture in the cell.
        Glide.with(mContext).load(new File(image.path)).error(R.mipmap.default_error).centerCrop().into(holder.image);
        return convertView;
    }

    private void onIndicatorClicked(int position, Image image) {
        // The listener runs before the toggle, so it sees the selection as it was before this tap.
        if (mListener != null)
            mListener.onIndicatorClick(position, image);
        // Example in multi mode with a maximum of 9 and 9 picked: tapping a picked image removes
        // it, tapping another adds nothing. In single mode tapping another image replaces the one
        // picked.
        if (mSelected.contains(image.path)) {
            mSelected.remove(image.path);
        } else if (mChoiceMode == 1) {
            mSelected.clear();
            mSelected.add(image.path);
        } else if (mSelected.size() < mMaxSelectable) {
            mSelected.add(image.path);
        }
        // Rebinds even when nothing changed, so every indicator is redrawn after each tap.
        notifyDataSetChanged();
    }

    private static class CellHolder {
        SquareImageView image;
        TextView indicator;
    }
}
