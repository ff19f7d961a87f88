/*
 * Drives an expandable list of groups whose children are doctors, where at most one doctor across
 * all groups is marked with a radio button. Each group's children are looked up in a map by group
 * id, and admin flags are looked up by doctor id to show a leader badge. Checked state lives in
 * checkedMap under a "groupPosition,childPosition" key: updateCheckedMapSingle writes it,
 * getChildView reads it to set each radio button, and getCheckItem turns it back into a
 * DoctorModel. Because keys are positions, a check stays with its position, not with the doctor,
 * if groups or children are reordered.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class AllotGroupAdapter extends GroupBaseAdapter{

    private static final String TAG = "MemberGroupAdapter";

    private Context context;
    private List<GroupModel> groups;
    /**
     * Child lists keyed by group id; a group without an entry reports no children.
     */
    private Map<String, List<DoctorModel>> children;
    /**
     * Doctor id to admin flag; a true value shows the leader badge.
     */
    private Map<String, Boolean> adminMap;
    /**
     * Keys such as "1,3" mean group 1, child 3. Old entries are set to false rather than removed,
     * so the map can hold many false entries but at most one true one.
     */
    private Map<String, Boolean> checkedMap;

    /**
     * Every existing entry is reset to false before the new key is set, which gives single
     * selection across all groups: picking "0,2" and then "1,0" leaves "0,2" false and "1,0" true.
     */
    public void updateCheckedMapSingle(int groupPosition, int childPosition) {
        String key = groupPosition + "," + childPosition;
        Set<Map.Entry<String, Boolean>> set = checkedMap.entrySet();
        if (set != null) {
            for (Map.Entry<String, Boolean> entry : set) {
                entry.setValue(false);
            }
        }
        checkedMap.put(key, true);
        notifyDataSetChanged();
    }


    public DoctorModel getCheckItem() {
        DoctorModel checkModel = null;
        Set<Map.Entry<String, Boolean>> set = checkedMap.entrySet();
        String checkedKey = null;
        Set<String> keys = checkedMap.keySet();
        // Scans every entry for the one set to true; updateCheckedMapSingle keeps at most one
        // true.
        for (String key : keys) {
            if (checkedMap.get(key)) {
                checkedKey = key;
            }
        }
        // The key is split back into positions and resolved against the current groups and
        // children; the result is null when nothing is checked.
        if (checkedKey != null) {
            String[] keyArray = checkedKey.split(",");
            int gp = Integer.parseInt(keyArray[0]);
            int cp = Integer.parseInt(keyArray[1]);
            String groupId = groups.get(gp).getGroupId();
            List<DoctorModel> list = children.get(groupId);
            checkModel = list.get(cp);
        }
        return checkModel;
    }


    public AllotGroupAdapter(Context context, List<GroupModel> groups, Map<String, List<DoctorModel>> children,
                             Map<String, Boolean> adminMap) {
        this.context = context;
        // Null arguments are replaced with empty collections so the count methods can read them
        // without null checks.
        if (groups == null) this.groups = new ArrayList<>();
        else this.groups = groups;

        if (children == null) this.children = new HashMap<>();
        else this.children = children;

        if (adminMap == null) this.adminMap = new HashMap<>();
        else this.adminMap = adminMap;
        // Every new adapter starts with nothing checked.
        checkedMap = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups with no entry in children for their group id report zero children.
        List<DoctorModel> list = children.get(groups.get(groupPosition).getGroupId());
        return list == null ? 0 : list.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this relies on the group having an entry in children.
        return children.get(groups.get(groupPosition).getGroupId()).get(childPosition);
    }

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
        // Ids are plain positions, so they do not stay stable when the data changes.
        return false;
    }


    private class GroupViewHolder {
        ImageView ivIndicator;
        TextView tvGroup;

        public GroupViewHolder(View v) {
            ivIndicator = (ImageView) v.findViewById(R.id.iv_indicator);
            tvGroup = (TextView) v.findViewById(R.id.tv_group);
            v.setTag(this);
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_group, parent, false);
            holder = new GroupViewHolder(convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The indicator's drawable and the expanded flag go to the base class's setIndicatorState,
        // so the arrow matches the group's state.
        setIndicatorState(holder.ivIndicator.getDrawable(), groupPosition, isExpanded);

        GroupModel g = (GroupModel) getGroup(groupPosition);
        holder.tvGroup.setText(g.getName());
        return convertView;

    }

    private class ChildViewHolder {
        private CircleImageView draweeView;
        private TextView tvName,tvIcon;
        private ImageView ivLeader;
        private RadioButton radioButton;

        public ChildViewHolder(View view) {
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivLeader = (ImageView) view.findViewById(R.id.iv_leader);
            radioButton = (RadioButton) view.findViewById(R.id.rb_select);
            draweeView = (CircleImageView) view.findViewById(R.id.sdv_icon);
            view.setTag(this);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allot_child, parent, false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        GroupModel groupModel = groups.get(groupPosition);
        DoctorModel child = children.get(groupModel.getGroupId()).get(childPosition);
        String name = child.getName();
        holder.tvName.setText(name);
        String icon = child.getIcon();
        // An empty icon or the literal string "null" falls back to a text avatar built from the
        // name; its color index is (child + group) % 7, so group 1, child 9 uses index 3.
        if(TextUtils.isEmpty(icon)||"null".equals(icon)){
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, (childPosition + groupPosition) % 7));
        }else {
            holder.draweeView.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            // Otherwise Glide loads the image and shows the default head drawable if loading
            // fails.
            Glide.with(context).load(icon)
                    .error(R.drawable.aliwx_head_default).into(holder.draweeView);
        }

        // A missing entry counts as not admin.
        Boolean admin = adminMap.get(child.getDoctorId());
        if (admin != null && admin) holder.ivLeader.setVisibility(View.VISIBLE);
        else holder.ivLeader.setVisibility(View.GONE);
        Boolean checked = checkedMap.get((groupPosition + "," + childPosition));
        // Both branches set the radio button explicitly so a recycled row never keeps another
        // row's checked state.
        if (checked != null && checked) holder.radioButton.setChecked(true);
        else holder.radioButton.setChecked(false);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's click listener.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Both group callbacks only defer to the base class.
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
