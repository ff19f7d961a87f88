/*
 * Shows friend groups as expandable rows whose children are the members of each FriendGroup. A
 * group row shows the name with its member count, plus an indicator image that follows the
 * expanded state. A member row shows the name, a leader badge for admins, and either an avatar
 * loaded from its URL or a text avatar. update replaces the backing list but ignores null, so the
 * adapter always holds a list.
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
import com.zensara.xkm.entity.FriendGroup;
import com.zensara.xkm.entity.FriendMembers;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class FriendMembersGroupAdapter extends GroupBaseAdapter {

    private Context context;
    private List<FriendGroup> groups;

    public FriendMembersGroupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
    }

    public void update(List<FriendGroup> groups) {
        if (groups != null) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * The child count is the size of the group's member list, the same list getChild indexes into.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        FriendGroup groupItem = groups.get(groupPosition);
        List<FriendMembers> member = groupItem.getMember();
        return member.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        FriendGroup groupItem = groups.get(groupPosition);
        List<FriendMembers> member = groupItem.getMember();
        return member.get(childPosition);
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
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_expand_group, parent,false);
            holder = new GroupViewHolder(convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The image is set on every bind because a recycled group row keeps its previous image.
        if (isExpanded) {
            holder.ivIndicator.setImageResource(R.drawable.icon_zhankai_green);
        } else {
            holder.ivIndicator.setImageResource(R.drawable.icon_zhankailiebiao);
        }

        FriendGroup g = (FriendGroup) getGroup(groupPosition);
        // The count is the live size of the member list; a group with 4 members passes its name
        // and 4 to DisplayUtil.getCountTextOut.
        int number = getChildrenCount(groupPosition);
        CharSequence show = DisplayUtil.getCountTextOut(g.getName(), number);
        holder.tvGroup.setText(show);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.child_members_select, parent,false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        FriendMembers child = (FriendMembers) getChild(groupPosition, childPosition);
        boolean admin = child.isAdmin();
        // Visibility is set both ways because the row may be recycled from an admin's row.
        if (admin) {
            holder.ivLeader.setVisibility(View.VISIBLE);
        } else {
            holder.ivLeader.setVisibility(View.GONE);
        }
        String name = child.getName();
        String icon = child.getIcon();
        // The literal string "null" is treated like a missing URL, so those members also get the
        // text avatar.
        if(TextUtils.isEmpty(icon) || "null".equals(icon)){
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            // Member types 32 and 34 take the _f circle background; any other type takes the _m
            // one.
            if (child.getType() == 32 || child.getType() == 34) {
                holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
            }else{
                holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
            }
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
        }else{
            holder.draweeView.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            // Glide loads the URL into the circular view and shows the default head image if
            // loading fails.
            Glide.with(context).load(icon)
            .error(R.drawable.aliwx_head_default)
            .into(holder.draweeView);
        }
        holder.tvName.setText(name);
        return convertView;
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

    /**
     * Caches the member row's views and stores itself as the tag. getChildView never touches the
     * position text or the radio button, so hiding them once at creation holds for recycled rows
     * too.
     */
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
            tvPosition.setVisibility(View.GONE);
            radioButton.setVisibility(View.GONE);
            v.setTag(this);
        }
    }

    /**
     * Every member row is selectable, so the list's child click listener receives taps on members.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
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
}
