/*
 * Adapter for an expandable list of doctors grouped by GroupModel, with one extra trailing group
 * for ungrouped doctors whenever noGroupDatas has been set. The update() overloads swap in the
 * groups, their doctor lists and the leader flags. setItemChecked() records selection in
 * checkedPositions under "groupPosition,childPosition" keys, and getCheckedItem() and
 * getCheckedItems() parse those keys back into DoctorModel rows. Because selection is keyed by
 * position and update() leaves checkedPositions untouched, a checked key points at whatever doctor
 * sits at that position after new data arrives. setIgnoreSelectIcon() has to be called before
 * child rows are inflated, because only ChildViewHolder's constructor reads it.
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
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

/**
 * Group adapter
 */
public class MembersSelectGroupAdapter extends GroupBaseAdapter {

    private Context context;
    private List<GroupModel> groups;
    /**
     * Maps a group id to its doctors; each group in groups needs an entry, since lookups call
     * get(groupId) and use the result without a null check.
     */
    private Map<String, List<DoctorModel>> children;
    /**
     * Doctor id to flag; a true value shows the leader icon on that doctor's row.
     */
    private Map<String, Boolean> adminMap;
    /**
     * When non-null, adds one group at index groups.size() that holds these doctors.
     */
    private List<DoctorModel> noGroupDatas;
    /**
     * In mode 0 each child toggles on its own; in mode 1 only one child stays checked.
     */
    private int mode;
    /**
     * Keys look like "2,5" for group 2, child 5; unchecking stores false rather than removing the
     * key.
     */
    private Map<String, Boolean> checkedPositions;
    /**
     * Doctor ids whose radio button is disabled and for which isChildSelectable() returns false.
     */
    private List<String> disableList;
    /**
     * Read only when a ChildViewHolder is built, so recycled rows keep the visibility they were
     * created with.
     */
    private boolean ignoreSelectIcon;

    public void setIgnoreSelectIcon(boolean ignoreSelectIcon) {
        this.ignoreSelectIcon = ignoreSelectIcon;
    }

    /**
     * Any value other than 0 or 1, for example 5, falls back to mode 0.
     */
    public void setMode(int mode) {
        if (mode == 0||mode== 1){
            this.mode = mode;
        }else {
            this.mode = 0;
        }
    }

    public void setDisableList(List<String> disableList) {
        // A null argument keeps the previous list instead of clearing it.
        if (disableList != null){
            this.disableList = disableList;
        }
    }

    public MembersSelectGroupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<GroupModel>();
        children = new HashMap<String, List<DoctorModel>>();
        adminMap = new HashMap<>();
        checkedPositions = new HashMap<>();
    }

    /**
     * 更新界面数据
     *
     * @param groups
     * @param children
     */
    public void update(List<GroupModel> groups, Map<String, List<DoctorModel>> children) {
        // If either argument is null the whole call is dropped; adminMap, noGroupDatas and the
        // checked state keep their earlier values.
        if (groups == null || children == null) {
            return;
        }
        this.groups = groups;
        this.children = children;
        notifyDataSetChanged();
    }

    public void update(List<GroupModel> groups, Map<String, List<DoctorModel>> children, Map<String, Boolean> adminMap, List<DoctorModel> noGroupDatas) {
        if (groups == null || children == null) {
            return;
        }
        this.groups = groups;
        this.children = children;
        // A null adminMap is replaced by an empty map, so getChildView() then hides every leader
        // icon.
        if (adminMap != null){
            this.adminMap = adminMap;
        }else {
            this.adminMap = new HashMap<>();
        }
        // A null noGroupDatas keeps the earlier ungrouped list, so this method cannot remove the
        // extra group once it has been set.
        if (noGroupDatas != null){
            this.noGroupDatas = noGroupDatas;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first true entry in HashMap iteration order, so with several checked entries in
     * mode 0 which doctor comes back is not defined. For example, with three groups and
     * noGroupDatas set, key "3,0" resolves to noGroupDatas.get(0). It returns null when nothing is
     * checked or the group index fits neither range.
     */
    public DoctorModel getCheckedItem() {

        Set<Map.Entry<String, Boolean>> set = checkedPositions.entrySet();
        String checkedKey = null;
        Set<String> keys = checkedPositions.keySet();
        for (String key : keys) {
            if(checkedPositions.get(key)){
                checkedKey = key;
                break;
            }
        }
        DoctorModel model = null;
        if(checkedKey != null){
            String[] keyArray = checkedKey.split(",");
            int gp = Integer.parseInt(keyArray[0]);
            int cp = Integer.parseInt(keyArray[1]);
            if(noGroupDatas != null && gp == groups.size()){
                model = noGroupDatas.get(cp);
            } else if(gp < groups.size()){
                String groupId = groups.get(gp).getGroupId();
                model = children.get(groupId).get(cp);
            }
        }
        return model;
    }



    /**
     * Collects every entry whose value is true, in HashMap order rather than list order; a key
     * whose group index fits neither range adds null to the list.
     */
    public List<DoctorModel> getCheckedItems(){
        Set<Map.Entry<String, Boolean>> set = checkedPositions.entrySet();
        List<DoctorModel> list = new ArrayList<>();
        for (Map.Entry<String,Boolean> entry : set){
            if(entry.getValue()){
                String[] keyArray = entry.getKey().split(",");
                int gp = Integer.parseInt(keyArray[0]);
                int cp = Integer.parseInt(keyArray[1]);
                DoctorModel doctorModel = null;
                if(noGroupDatas != null && gp == groups.size()){
                    doctorModel = noGroupDatas.get(cp);
                } else if(gp < groups.size()){
                    String groupId = groups.get(gp).getGroupId();
                    doctorModel = children.get(groupId).get(cp);
                }
                list.add(doctorModel);
            }
        }
        return list;
    }

    /**
     * Selection is stored whether or not isChildSelectable() allows it. In mode 1, checking "1,2"
     * after "0,4" leaves {"0,4"=false, "1,2"=true}.
     */
    public void setItemChecked(int groupPosition, int childPosition) {

        Boolean origin = checkedPositions.get(groupPosition + "," + childPosition);

        if (mode == 0) {
            if (origin != null && origin) {
                checkedPositions.put(groupPosition + "," + childPosition, false);
            } else {
                checkedPositions.put(groupPosition + "," + childPosition, true);
            }
        } else if (mode == 1) {
            // Existing entries are reset through setValue rather than cleared, so old keys stay in
            // the map as false.
            String key = groupPosition + "," + childPosition;
            Set<Map.Entry<String, Boolean>> set = checkedPositions.entrySet();
            if (set != null) {
                for (Map.Entry<String, Boolean> entry : set) {
                    entry.setValue(false);
                }
            }
            checkedPositions.put(key, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // With three groups and noGroupDatas set this returns 4, and index 3 is the ungrouped
        // group.
        return noGroupDatas == null ? groups.size():groups.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions at or past the size of the children map fall into this branch, which reports
        // noGroupDatas.size() only at index groups.size() and 0 otherwise.
        if (groupPosition >= children.size()) {
            return noGroupDatas == null ? 0 : groupPosition == groups.size() ? noGroupDatas.size() : 0;//未分组人数
        }
        String groupId = groups.get(groupPosition).getGroupId();
        return children.get(groupId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the String label for the ungrouped index and a GroupModel otherwise, so callers
        // have to check the type before casting.
        return groupPosition == groups.size() ? "未分组" :groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;

        // Gives null at the ungrouped index when no ungrouped list is set.
        if (groupPosition == groups.size()) {
            o = noGroupDatas == null ? null:noGroupDatas.get(childPosition);
        }else {
            String groupId = groups.get(groupPosition).getGroupId();
            o = children.get(groupId).get(childPosition);
        }
        return o;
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
        // Ids are raw positions, so they shift whenever update() changes the data.
        return false;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_group, parent, false);
            holder = new GroupViewHolder(convertView);
        } else {
            // Recycled rows carry their holder in the view tag that the holder constructor sets.
            holder = (GroupViewHolder) convertView.getTag();
        }
        String show;
        if (groupPosition == groups.size()){
            show = "未分组";
        }else {
            GroupModel g = (GroupModel) getGroup(groupPosition);
            show = g.getName();
        }
        // The header text combines the group name with its child count, so the ungrouped header
        // shows noGroupDatas.size().
        int number = getChildrenCount(groupPosition);
        CharSequence text = DisplayUtil.getCountTextOut(show, number);
        holder.tvGroup.setText(text);
        if (isExpanded) {
            holder.ivIndicator.setImageResource(R.drawable.icon_zhankai_green);
        } else {
            holder.ivIndicator.setImageResource(R.drawable.icon_zhankailiebiao);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_members_select, parent, false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DoctorModel child = null;
        // The ungrouped index reads noGroupDatas; other indices look up the group's doctor list by
        // group id.
        if (groupPosition == groups.size()) {
            child = noGroupDatas.get(childPosition);
        }else {
            String groupId = groups.get(groupPosition).getGroupId();
            child = children.get(groupId).get(childPosition);
        }

        if (adminMap != null){
            Boolean admin = adminMap.get(child.getDoctorId());
            if (admin != null && admin){
                holder.ivLeader.setVisibility(View.VISIBLE);
            }else {
                holder.ivLeader.setVisibility(View.GONE);
            }
        }else {
            holder.ivLeader.setVisibility(View.GONE);
        }


        String name = child.getName();
        boolean logon = child.isLogon();
        final String icon = child.getIcon();
        // An empty icon or the literal string "null" shows a text avatar, enabled only when the
        // doctor is logged on.
        if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
            if (logon) {
                holder.tvIcon.setEnabled(true);
            } else {
                holder.tvIcon.setEnabled(false);
            }
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            // The background is picked from (childPosition + groupPosition) % 7; group 2, child 6
            // gives 1.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, (childPosition+groupPosition) % 7));
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
        } else {
            holder.draweeView.setVisibility(View.VISIBLE);
            // Remote avatar; failed loads show the default head drawable.
            Glide.with(context)
                    .load(icon)
                    .error(R.drawable.aliwx_head_default)
                    .into(holder.draweeView);
            holder.tvIcon.setVisibility(View.GONE);
        }
        holder.tvName.setText(name);
        holder.tvPosition.setText(RoleType.getTypeName(child.getType(), 0
        ));
        // A missing key counts as unchecked; both branches set the state because recycled rows
        // keep the previous row's check.
        Boolean checked = checkedPositions.get(groupPosition + "," + childPosition);
        if (checked != null && checked) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // Disabled rows still show their stored checked state; only interaction is turned off.
        holder.radioButton.setEnabled(isChildSelectable(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Without a disableList every child is selectable; otherwise the doctor id at this
        // position is checked against it.
        if (disableList != null) {
            String childId = null;
            if(noGroupDatas !=null && groupPosition == groups.size()){
                childId = noGroupDatas.get(childPosition).getDoctorId();
            }else {
                String groupId = groups.get(groupPosition).getGroupId();
                childId = children.get(groupId).get(childPosition).getDoctorId();
            }
            if (disableList.contains(childId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }


    /**
     * Stores itself as the view's tag so getGroupView() can reuse it for recycled headers.
     */
    private class GroupViewHolder {
        ImageView ivIndicator;
        TextView tvGroup;

        public GroupViewHolder(View v) {
            ivIndicator = (ImageView) v.findViewById(R.id.iv_indicator);
            tvGroup = (TextView) v.findViewById(R.id.tv_group);
            v.setTag(this);
        }
    }

    private class ChildViewHolder {
        CircleImageView draweeView;
        RadioButton radioButton;
        TextView tvIcon;
        TextView tvName;
        TextView tvPosition;
        ImageView ivLeader;

        public ChildViewHolder(View v) {
            draweeView = (CircleImageView) v.findViewById(R.id.sdv_icon);
            radioButton = (RadioButton) v.findViewById(R.id.rb_select);
            tvIcon = (TextView) v.findViewById(R.id.tv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPosition = (TextView) v.findViewById(R.id.tv_position);
            ivLeader = (ImageView) v.findViewById(R.id.iv_leader);
            // Hides the radio button for the lifetime of this view, whatever the flag is later set
            // to.
            if (ignoreSelectIcon) {
                radioButton.setVisibility(View.GONE);
            }
            v.setTag(this);
        }
    }
}
