/*
 * Feeds an expandable list in which each MedicalNoteItem becomes a group row showing its time and
 * type, and each group has exactly one child row showing the item's JSON content as text plus an
 * image grid. Group and child views are inflated once and reused through holder objects kept in
 * the view tag. Clicks and long clicks on a child row are passed to the registered
 * OnExpandClickListener with the group position. Tapping an image opens PhotoPreviewActivity with
 * the whole image list. update must be given a list before any rows appear, since a null list
 * reports zero groups.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PublicContent;
import com.zensara.xkm.ui.widget.NoScrollGridView;
import com.zensara.xkm.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cynodex.com.tools.album.PhotoPreviewActivity;

public class HealthyDetailAdapter extends BaseExpandableListAdapter implements Filterable {
    private Context context;
    private List<MedicalNoteItem> list;
    private OnExpandClickListener onExpandClickListener;
    /**
     * When true, group rows fill the doctor field from the item's content JSON; when false that
     * field is not set, so a recycled row keeps whatever text it last had.
     */
    private boolean showDoctorName;

    /**
     * Expects the view tag to be a comma-separated string whose first part is the group position;
     * for example, "3,0" reports group 3, and a non-numeric first part makes parseInt throw.
     * Returning false leaves the long click unconsumed.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String tag = (String) v.getTag();
            String[] split = tag.split(",");
            int groupPosition = Integer.parseInt(split[0]);

            if (onExpandClickListener != null) {
                onExpandClickListener.onTitleLongClick(groupPosition);
            }
            return false;
        }
    };

    /**
     * Reads both parts of a "group,child" tag; for example, "3,0" reports group 3, child 0. A tag
     * with only one part throws on split[1].
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            String[] split = tag.split(",");
            int groupPosition = Integer.parseInt(split[0]);
            int childPosition = Integer.parseInt(split[1]);

            if (onExpandClickListener != null) {
                onExpandClickListener.onContentClick(groupPosition, childPosition);
            }
        }
    };

    public void setShowDoctorName(boolean showDoctorName) {
        this.showDoctorName = showDoctorName;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later changes appear
     * on the next redraw; passing null shows no groups.
     */
    public void update(List<MedicalNoteItem> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null and leaves the list untouched when there are no groups; otherwise index must
     * lie in 0..count-1 or List.remove throws.
     */
    public MedicalNoteItem remove(int index) {
        MedicalNoteItem result = null;
        if (getGroupCount() > 0) {
            result = list.remove(index);
            notifyDataSetChanged();
        }

        return result;
    }

    public interface OnExpandClickListener {
        void onContentClick(int groupPosition, int childPosition);
        void onTitleLongClick(int groupPosition);
    }

    public HealthyDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Every group has exactly one child, the content row, even when that content is empty.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list == null ? null : list.get(groupPosition);
    }

    /**
     * Child data is not served here; getChildView reads it from the group item instead.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions that shift after remove, so the list is told not to treat them as
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_medi_detail, parent, false);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.bottomView = (TextView) convertView.findViewById(R.id.tv_doctor);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row keeps the previous group's indicator icon.
        if (isExpanded) {
            holder.imageView.setImageResource(R.drawable.icon_open);
        } else {
            holder.imageView.setImageResource(R.drawable.icon_folding);
        }

        // list is non-null here, because the list only asks for views while getGroupCount is above
        // zero.
        final MedicalNoteItem entity = list.get(groupPosition);
        holder.tvTime.setText(entity.getTime());
        holder.tvType.setText(entity.getType());

        if (showDoctorName) {
            PublicContent publicContent = JSONUtil.fromJson(entity.getContent(), PublicContent.class);
            // Unparseable content gives an empty doctor name instead of a null dereference.
            String doctorName = publicContent == null ? "" : publicContent.doctorName;
            holder.bottomView.setText(doctorName);
        }

        return convertView;
    }

    private class GroupViewHolder {
        TextView tvTime;
        TextView tvType;
        ImageView imageView;
        TextView bottomView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            // Runs only when a new child view is inflated. It stops the list's descendants,
            // including the image grid, from taking focus.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_detail, parent, false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        MedicalNoteItem item = list.get(groupPosition);
        String json = item.getContent();
        // content is null when the JSON is empty or invalid; the row then shows no text or images.
        PublicContent content = JSONUtil.fromJson(json, PublicContent.class);

        // The text view is hidden rather than left blank when there is no message.
        if (content == null || TextUtils.isEmpty(content.message)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(content.message);
        }

        // A null content yields null images, which falls into the hidden-grid branch below.
        final List<String> images = content == null ? null : content.imageUrls;

        if (images == null || images.isEmpty()) {
            holder.gvImages.setVisibility(View.GONE);
        } else {
            // Copied into an ArrayList because putExtra needs a Serializable type, and the List
            // interface is not one.
            final ArrayList<String> datas = new ArrayList<>(images);
            BaseAlbumAdapter albumAdapter = new BaseAlbumAdapter(context, images);
            holder.gvImages.setVisibility(View.VISIBLE);
            holder.gvImages.setAdapter(albumAdapter);

            holder.gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, PhotoPreviewActivity.class);
                    // position is the index of the tapped cell, which matches its index in datas;
                    // for example, the third thumbnail sends 2.
                    intent.putExtra("position", position);
                    intent.putExtra("data", datas);
                    context.startActivity(intent);
                }
            });

            // Lays the thumbnails out three per row.
            holder.gvImages.updateColumns(3);
        }

        // 给子项加上点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are captured when the row is bound, so the listener is replaced on
                // every bind of a recycled view to keep them current.
                if (onExpandClickListener != null) {
                    onExpandClickListener.onContentClick(groupPosition, childPosition);
                }
            }
        });

        // 给子项加上长按事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the group position is reported, and false leaves the long click unconsumed.
                if (onExpandClickListener != null) {
                    onExpandClickListener.onTitleLongClick(groupPosition);
                }
                return false;
            }
        });


        return convertView;
    }

    /**
     * The constructor stores the holder in the view tag, which is how the reuse branch in
     * getChildView gets it back.
     */
    private class ChildViewHolder {
        NoScrollGridView gvImages;
        TextView tvContent;

        public ChildViewHolder(View view) {
            gvImages = (NoScrollGridView) view.findViewById(R.id.gv_images);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(this);
        }
    }

    public void setOnExpandClickListener(OnExpandClickListener onExpandClickListener) {
        this.onExpandClickListener = onExpandClickListener;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Returning true lets child rows be selected and clicked through the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void updateByTime(String time) {
        if (list != null && !list.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            for (MedicalNoteItem itemModel : list) {
                String formatDate = format.format(new Date(itemModel.getTime()));
                if (time.equals(formatDate)) {

                }
            }
        }
    }
}
