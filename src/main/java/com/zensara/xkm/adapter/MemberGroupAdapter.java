/*
 * Supplies an expandable list of staff members sorted into groups, plus an optional last group for
 * members who belong to none. Group rows come from groups, and each group's members are looked up
 * in children by its group id. When noGroupDatas is set, one extra group at position groups.size()
 * shows those members under a fixed label. adminMap, keyed by group id and doctor id, decides
 * which member rows show the leader icon. Message and phone taps on a member row reach the
 * OnIconClickListener with the value tagged on the icon and the member's name.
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
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.listener.OnIconClickListener;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class MemberGroupAdapter extends GroupBaseAdapter {

    private Context context;

    private List<GroupModel> groups;
    /**
     * Maps a group id to that group's members. Every id in groups needs an entry, since
     * children.get(id) is dereferenced without a null check.
     */
    private Map<String, List<DoctorModel>> children;
    /**
     * Members with no group. A non-null list adds one group after the regular ones. Setting it
     * does not notify the view.
     */
    private List<DoctorModel> noGroupDatas;

    public void setNoGroupDatas(List<DoctorModel> noGroupDatas) {
        this.noGroupDatas = noGroupDatas;
    }

    /**
     * Keys have the form groupId#doctorId; a true value marks that member as leader of that group.
     */
    private Map<String, Boolean> adminMap;

    public MemberGroupAdapter(Context context) {
        this.context = context;

        groups = new ArrayList<>();
        children = new HashMap<>();
        adminMap = new HashMap<>();
    }

    /**
     * If either argument is null, the call does nothing and the old data stays on screen. adminMap
     * is left unchanged.
     */
    public void update(List<GroupModel> groups, Map<String, List<DoctorModel>> children) {
        if (groups == null || children == null) {
            return;
        }
        this.groups = groups;
        this.children = children;
        notifyDataSetChanged();
    }

    /**
     * Works like the two-argument update but also replaces adminMap. A null map becomes an empty
     * one, which hides every leader icon.
     */
    public void update(List<GroupModel> groups, Map<String, List<DoctorModel>> children,
            Map<String, Boolean> adminMap) {
        if (groups == null || children == null) {
            return;
        }
        this.groups = groups;
        this.children = children;
        if (adminMap != null) {
            this.adminMap = adminMap;
        } else {
            this.adminMap = new HashMap<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (noGroupDatas != null) {
            if (groups == null) {
                return 1;
            } else {
                return groups.size() + 1;
            }
        }

        if (groups == null) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // children.size() stands for the number of regular groups, which holds when the map has
        // one entry per group. Example: groups [A, B], children of sizes 3 and 2, and noGroupDatas
        // of 4: position 0 gives 3, position 1 gives 2 and position 2 gives 4.
        if (groupPosition >= children.size()) {
            if (noGroupDatas == null) {
                return 0;
            }
            if (groupPosition == groups.size()) {
                return noGroupDatas.size();
            } else {
                return 0;
            }
        }
        String id = groups.get(groupPosition).getGroupId();
        return children.get(id).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the label String for the extra group and a GroupModel for the others, so callers
        // check the position before casting.
        return groupPosition == groups.size() ? "未分组" : groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == groups.size()) {
            // Null when there is no ungrouped list.
            return noGroupDatas == null ? null : noGroupDatas.get(childPosition);
        } else {
            String id = groups.get(groupPosition).getGroupId();
            return (children.get(id)).get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_expand_group, parent, false);
            viewHolder = new GroupViewHolder(convertView);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Both branches set the indicator, so a reused row never keeps the previous expand state.
        if (isExpanded) {
            viewHolder.ivIndicator.setImageResource(R.drawable.icon_zhankai_green);
        } else {
            viewHolder.ivIndicator.setImageResource(R.drawable.icon_zhankailiebiao);
        }
        String show;
        if (groupPosition == groups.size()) {
            show = "未分组";
        } else {
            GroupModel g = (GroupModel) getGroup(groupPosition);
            show = g.getName();
        }
        // The title combines the group name with its member count through
        // DisplayUtil.getCountTextOut.
        int number = getChildrenCount(groupPosition);
        CharSequence text = DisplayUtil.getCountTextOut(show, number);
        viewHolder.tvGroup.setText(text);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_dept_member, parent, false);
            viewHolder = new ChildViewHolder(convertView);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        DoctorModel info;
        // Stays null for ungrouped members, so they never show the leader icon.
        String adminKey = null;
        if (groupPosition == groups.size() && noGroupDatas != null) {
            info = noGroupDatas.get(childPosition);
        } else {
            String id = groups.get(groupPosition).getGroupId();
            info = (children.get(id)).get(childPosition);
            // Example: group id g1 and doctor id d7 give the key g1#d7.
            adminKey = id + "#" + info.getDoctorId();
        }

        // Visibility is set on every path because the view may be reused from a leader row. A
        // missing or false entry for the group and doctor id hides the leader icon.
        if (adminMap != null) {
            Boolean admin = adminKey == null ? null : adminMap.get(adminKey);
            if (admin == null || !admin) {
                viewHolder.ivLeader.setVisibility(View.GONE);
            } else {
                viewHolder.ivLeader.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.ivLeader.setVisibility(View.GONE);
        }

        final String name = info.getName();
        final boolean logon = info.isLogon();
        String icon = info.getIcon();
        int type = info.getType();
        // An empty icon, or the literal text null, falls back to a text avatar built by
        // CommonUtil.getIconShow(name). Its enabled state follows the login flag. Nurse roles get
        // one background and every other role gets the other. Both views have their visibility set
        // on each branch because rows are reused.
        if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
            viewHolder.tvIcon.setEnabled(logon);
            viewHolder.draweeView.setVisibility(View.GONE);
            viewHolder.tvIcon.setVisibility(View.VISIBLE);
            if (type == RoleType.NURSE_MASTER || type == RoleType.NURSE) {
                viewHolder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
            } else {
                viewHolder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
            }
            String iconShow = CommonUtil.getIconShow(name);
            viewHolder.tvIcon.setText(iconShow);
        } else {
            viewHolder.draweeView.setVisibility(View.VISIBLE);
            viewHolder.tvIcon.setVisibility(View.GONE);
            // Glide loads the icon URL into the circle view and shows the default head drawable if
            // the load fails.
            Glide.with(context)
                    .load(icon)
                    .error(R.drawable.aliwx_head_default)
                    .into(viewHolder.draweeView);
        }
        viewHolder.tvName.setText(name);
        viewHolder.tvPosition.setText(RoleType.getTypeName(type, 0));

        // The message icon's tag holds the member's IM id, which the listener passes as the first
        // argument of onMessageClick. name and logon are captured from this bind.
        viewHolder.ivMessage.setTag(info.getImid());
        // A new listener is attached on every bind, replacing the one left from the row's previous
        // member.
        viewHolder.ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();
                if (onIconClickListener != null) {
                    onIconClickListener.onMessageClick(phone, name, logon);
                }
            }
        });
        // The phone icon's tag holds the phone number passed to onPhoneClick.
        viewHolder.ivPhone.setTag(info.getPhone());
        viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();
                if (onIconClickListener != null) {
                    onIconClickListener.onPhoneClick(phone, name);
                }
            }
        });
        return convertView;
    }

    private OnIconClickListener onIconClickListener;

    public void setOnIconClickListener(OnIconClickListener lis) {
        onIconClickListener = lis;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every member row is selectable, including rows in the ungrouped section.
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
     * Stored on the inflated view with setTag, so later binds of a reused view skip findViewById.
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

    /**
     * Holds the member row's views, including the leader icon that adminMap controls.
     */
    private class ChildViewHolder {
        TextView tvIcon, tvName, tvPosition;
        CircleImageView draweeView;
        ImageView ivMessage, ivPhone, ivLeader;

        public ChildViewHolder(View v) {
            draweeView = (CircleImageView) v.findViewById(R.id.sdv_icon);
            ivMessage = (ImageView) v.findViewById(R.id.iv_message);
            ivPhone = (ImageView) v.findViewById(R.id.iv_phone);
            tvIcon = (TextView) v.findViewById(R.id.tv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPosition = (TextView) v.findViewById(R.id.tv_position);
            ivLeader = (ImageView) v.findViewById(R.id.iv_leader);
            v.setTag(this);
        }
    }
}
