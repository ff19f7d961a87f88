/*
 * Displays patient groups as expandable headers with each group's patients as child rows, finding
 * a group's patients in the children map by the group's id. update() swaps both collections
 * together and refreshes the list, and the count, child lookup and both view builders all go
 * through that same id lookup. Rows are recycled through view holders kept in each view's tag, so
 * every bind must set each visibility again. A child row shows either a loaded avatar or a
 * coloured text badge, plus an optional note, an optional bed and a discharge-status icon.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class PatientGroupAdapter extends GroupBaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = "PatientGroupAdapter";

    /**
     * Used to inflate row layouts, to load images and to look up badge backgrounds.
     */
    private Context context;

    private List<GroupModel> groups;
    /**
     * Keyed by group id. A group with no entry counts as having zero patients, so the list never
     * asks for its children.
     */
    private Map<String, List<MyPatientModel>> children;

    public PatientGroupAdapter(Context context) {
        this.context = context;

        groups = new ArrayList<>();
        children = new HashMap<>();
    }

    /**
     * A null argument leaves the current data untouched. The caller's collections are kept as
     * given rather than copied, so later changes to them show up on the next refresh.
     */
    public void update(List<GroupModel> groups, Map<String, List<MyPatientModel>> children) {
        if (groups == null || children == null) {
            return;
        }
        this.groups = groups;
        this.children = children;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list on each call, so callers can reorder or trim it without changing the
     * adapter's groups.
     */
    public ArrayList<GroupModel> getGroupModels() {
        return groups == null? new ArrayList<GroupModel>() : new ArrayList<>(groups);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The guard checks that this group's id has a list in children. A group without one
        // counts as having no patients.
        String groupId = groups.get(groupPosition).getGroupId();
        List<MyPatientModel> list = children.get(groupId);
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupId = groups.get(groupPosition).getGroupId();
        return children.get(groupId).get(childPosition);
    }

    /**
     * Ids are plain positions, which agrees with hasStableIds() returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // The parent is passed only so the layout gets matching layout params. False leaves
            // attaching the view to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_group, parent, false);
            holder = new GroupViewHolder(convertView);
        } else {
            // A recycled view already carries the holder that its constructor stored with setTag.
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Passes the indicator's drawable and the group's expanded state to the base class so the
        // arrow reflects whether the group is open.
        setIndicatorState(holder.ivIndicator.getDrawable(), groupPosition, isExpanded);
        GroupModel g = (GroupModel) getGroup(groupPosition);
        holder.tvGroup.setText(g.getName());
        // Concatenating with an empty string turns the count into text. Calling the int overload
        // of setText would treat the number as a resource id.
        holder.tvCount.setText(getChildrenCount(groupPosition) + "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.items_patient_manage_list, parent, false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        String groupId = groups.get(groupPosition).getGroupId();
        MyPatientModel child = children.get(groupId).get(childPosition);

        String name = child.getName();
        boolean logon = child.isLogon();
        // An icon that is empty or the literal text "null" counts as missing, and a text badge is
        // shown instead. The badge is enabled only for patients who are logged on.
        if (TextUtils.isEmpty(child.getIcon()) || "null".equals(child.getIcon())) {
            if (logon) {
                holder.tvIcon.setEnabled(true);
            } else {
                holder.tvIcon.setEnabled(false);
            }
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            // The background index always falls in 0..6. For example, group 1, child 9 gives (9 +
            // 1) % 7 = 3.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, (childPosition + groupPosition) % 7));
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
        } else {
            holder.draweeView.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            // If loading fails, Glide shows the default head drawable in the avatar view.
            Glide.with(context).load(child.getIcon()).error(R.drawable.aliwx_head_default).into(holder.draweeView);
        }

        String note = child.getNote();
        // The note uses the same missing rule as the icon. Both branches set visibility because a
        // recycled row may still show a previous patient's note.
        if (TextUtils.isEmpty(note) || "null".equals(note)) {
            holder.tvNote.setVisibility(View.GONE);
        } else {
            holder.tvNote.setVisibility(View.VISIBLE);
            holder.tvNote.setText("(" + note + ")");
        }

        String bed = child.getBed();
        if (TextUtils.isEmpty(bed) || "null".equals(bed)) {
            holder.tvBed.setVisibility(View.GONE);
        } else {
            holder.tvBed.setVisibility(View.VISIBLE);
            holder.tvBed.setText(bed);
        }

        holder.tvName.setText(name);

        long outtime = child.getOuttime();
        long serverTime = child.getServerTime();
        // A zero in either timestamp means there is no discharge information to compare, so the
        // icon is hidden.
        if (outtime == 0 || serverTime == 0) {
            holder.ivStatus.setVisibility(View.GONE);
        } else {
            // DateUtil.getOutTag compares the two times. Tags 1 and 2 each select their own image,
            // and any other tag hides the icon.
            int tag = DateUtil.getOutTag(outtime, serverTime);
            holder.ivStatus.setVisibility(View.VISIBLE);
            if (tag == 1) {
                holder.ivStatus.setImageResource(R.drawable.jinrichuyuan);
            } else if (tag == 2) {
                holder.ivStatus.setImageResource(R.drawable.mingrichuyuan);
            } else {
                holder.ivStatus.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the header's views and stores itself in the view's tag for reuse.
     */
    private class GroupViewHolder {
        ImageView ivIndicator;
        TextView tvGroup;
        TextView tvCount;

        public GroupViewHolder(View v) {
            ivIndicator = (ImageView) v.findViewById(R.id.iv_indicator);
            tvGroup = (TextView) v.findViewById(R.id.tv_group);
            tvCount = (TextView) v.findViewById(R.id.tv_count);
            // The count is made visible here once, when the view is created, because no bind step
            // ever hides it.
            tvCount.setVisibility(View.VISIBLE);
            v.setTag(this);
        }
    }

    /**
     * Caches the patient row's views and stores itself in the view's tag so getChildView can reuse
     * them.
     */
    private class ChildViewHolder {
        TextView tvName;
        TextView tvBed;
        TextView tvIcon;
        CircleImageView draweeView;
        TextView tvNote;
        ImageView ivStatus;

        public ChildViewHolder(View v) {
            draweeView = (CircleImageView) v.findViewById(R.id.sdv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvBed = (TextView) v.findViewById(R.id.tv_bed);
            tvIcon = (TextView) v.findViewById(R.id.tv_icon);
            tvNote = (TextView) v.findViewById(R.id.tv_note);
            ivStatus = (ImageView) v.findViewById(R.id.iv_status);
            v.setTag(this);
        }
    }

    /**
     * Both overrides only delegate to the base class.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
