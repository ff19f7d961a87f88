/*
 * Turns a list of medical items into a two-level list where each group has exactly one child,
 * built from the item's content. The content is parsed as a PublicContent JSON: its message
 * becomes the text and its imageUrls fill a grid. When parsing gives nothing, the raw string is
 * shown. Group titles are TextViews made in code, while child rows are inflated from
 * item_child_detail. The listener fires only when mine is true and a listener is set. Otherwise
 * the long press is left unconsumed and the content tap does nothing.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.entity.PublicContent;
import com.zensara.xkm.ui.widget.NoScrollGridView;
import com.zensara.xkm.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one medical note: each group is an item's type and time, its one child the item's
 * text and images. A tap on a title expands or collapses it. On the user's own note (setMine) a
 * long press on a title and a tap on the text are reported to the OnExpandClickListener.
 */
public class MedicalDetailAdapter extends BaseExpandableListAdapter {

    public interface OnExpandClickListener {
        void onContentClick(int groupPosition, int childPosition);

        void onTitleLongClick(int groupPosition);
    }

    private final Context context;
    /**
     * The adapter's own list. replace, append and remove each notify the view after they change
     * it.
     */
    private final List<MedicalItemModel> items = new ArrayList<MedicalItemModel>();
    private boolean mine;
    private OnExpandClickListener onExpandClickListener;

    public MedicalDetailAdapter(Context context) {
        this.context = context;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void setOnExpandClickListener(OnExpandClickListener listener) {
        onExpandClickListener = listener;
    }

    /**
     * Clears first and then reuses append, so a null list leaves the adapter empty and still
     * notifies the view.
     */
    public void replace(List<MedicalItemModel> list) {
        items.clear();
        append(list);
    }

    public void append(List<MedicalItemModel> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * An index outside the list is ignored and no refresh happens.
     */
    public void remove(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < items.size()) {
            items.remove(groupPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, even when the item has no content.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an index outside the list instead of throwing.
        return groupPosition >= 0 && groupPosition < items.size() ? items.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getContent();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which move when an item is removed, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new 16sp black title
        // is made.
        TextView title = convertView instanceof TextView ? (TextView) convertView : newText(16, Color.BLACK);
        MedicalItemModel item = items.get(groupPosition);
        String time = item.getTime() == null ? "" : item.getTime();
        // For example, type "Note" with no time gives "Note    " (four spaces and an empty time).
        title.setText(item.getType() + "    " + time);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent passed to a group view is the ExpandableListView that shows it.
                ExpandableListView listView = (ExpandableListView) parent;
                // isExpanded is the state when the title was last bound. Expanding or collapsing
                // rebinds the title, so the next tap sees the new state.
                if (isExpanded) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
            }
        });
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mine && onExpandClickListener != null) {
                    onExpandClickListener.onTitleLongClick(groupPosition);
                    return true;
                }
                // Returning false lets the list handle the long press itself.
                return false;
            }
        });
        return title;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The recycled child row is reused as is, so only the text, the grid and the click
        // listener are reset below.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_child_detail, parent, false);
        TextView text = (TextView) row.findViewById(R.id.tv_content);
        String content = items.get(groupPosition).getContent();
        // Content that is null is not parsed, and both the text and the grid then get null.
        PublicContent publicContent = content == null ? null : JSONUtil.fromJson(content, PublicContent.class);
        // Shows the parsed message, or the raw content when parsing gave no object.
        text.setText(publicContent != null ? publicContent.message : content);
        // The entry's images in a grid of up to three columns, as HealthyDetailAdapter draws them.
        List<String> images = publicContent == null ? null : publicContent.imageUrls;
        NoScrollGridView grid = (NoScrollGridView) row.findViewById(R.id.gv_images);
        // The grid is hidden when there is no image list or the list is empty, but it still gets
        // an adapter.
        grid.setVisibility(images == null || images.isEmpty() ? View.GONE : View.VISIBLE);
        grid.setAdapter(new BaseAlbumAdapter(context, images));
        grid.updateColumns(3);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mine && onExpandClickListener != null) {
                    onExpandClickListener.onContentClick(groupPosition, childPosition);
                }
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a title TextView with 12dp padding on every side and the given text size in sp and
     * color.
     */
    private TextView newText(int sp, int color) {
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        return textView;
    }
}
