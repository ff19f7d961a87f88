/*
 * Shows department groups, each row with a hospital name, a department name, an expand indicator
 * and a menu icon, backed by a DepartVo list replaced through update. getChildrenCount reports
 * zero for every group, so only group rows are counted. Clicks on the group menu icon and on the
 * child message icon go through two shared listeners. Each listener reads the row position back
 * from the view tag written during binding and forwards it to the OnMenuClickListener given to
 * setOnMenuClickListener; with no listener set, clicks are dropped.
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
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.vo.DepartVo;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.adapter.GroupBaseAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class FriendDeptGroupAdapter extends GroupBaseAdapter {

    private Context context;
    private List<DepartVo> groups;
    private OnMenuClickListener onMenuClickListener;
    /**
     * One instance serves every group row; it relies on getGroupView storing the Integer group
     * position as the menu view's tag.
     */
    private View.OnClickListener groupmenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onGroupmenuClick(groupPosition);
            }
        }
    };
    private View.OnClickListener childmenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            //String format: groupPosition,childPosition
            int groupPosition = Integer.parseInt(tag.split(",")[0]);
            // Parses the tag written by getChildView, so "2,5" gives group 2 and child 5.
            int childPosition = Integer.parseInt(tag.split(",")[1]);
            if (onMenuClickListener != null) {
                onMenuClickListener.onChildmenuClick(groupPosition, childPosition);
            }
        }
    };

    /**
     * Callback for the two menu icons; the positions are the ones current when the row was last
     * bound.
     */
    public interface OnMenuClickListener {
        public void onGroupmenuClick(int groupPosition);

        public void onChildmenuClick(int groupPosition, int childPosition);
    }

    public FriendDeptGroupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference without copying it, so later changes to it show on the
     * next redraw.
     */
    public void update(List<DepartVo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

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
                    R.layout.group_friend_dept, parent,false);
            holder = new GroupViewHolder(convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The base class's setIndicatorState updates the indicator's drawable from the expansion
        // flag.
        setIndicatorState(holder.ivIndicator.getDrawable(), groupPosition, isExpanded);

        DepartVo groupItem = groups.get(groupPosition);
        holder.tvHospital.setText(groupItem.getHospital());
        holder.tvDepartment.setText(groupItem.getName());

        // The tag is rewritten on every bind so a recycled row reports its current position, not
        // the one it was created for.
        holder.ivMenu.setTag(groupPosition);
        holder.ivMenu.setOnClickListener(groupmenuClickListener);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.child_friend_dept, parent,false);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        DeptMembersInfo child = (DeptMembersInfo) getChild(groupPosition, childPosition);
        String name = child.getName();
        holder.tvName.setText(name);
        String icon = child.getIcon();
        boolean logon = child.isLogon();
        // With no icon URL, a text avatar built from the name is shown on one of seven backgrounds
        // picked by (groupPosition + childPosition) % 7, so group 2 child 6 gives 1; the enabled
        // state follows the member's logon flag. Both branches set both visibilities because the
        // row may be recycled.
        if(TextUtils.isEmpty(icon)){
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, (groupPosition + childPosition) % 7));
            holder.tvIcon.setEnabled(logon);
        }else{
            holder.tvIcon.setVisibility(View.GONE);
            holder.draweeView.setVisibility(View.VISIBLE);
            // Glide loads the URL into the circular view and shows the default head image if
            // loading fails.
            Glide.with(context).load(icon)
            .error(R.drawable.aliwx_head_default)
            .into(holder.draweeView);
        }
        holder.tvPosition.setText(RoleType.getTypeName(child.getType(), child.getAccess()));
        // Encodes both positions as "group,child" for childmenuClickListener to split.
        holder.ivMessage.setTag(groupPosition + "," + childPosition);
        holder.ivMessage.setOnClickListener(childmenuClickListener);
        return convertView;
    }

    /**
     * Caches the group row's views and stores itself as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class GroupViewHolder {

        ImageView ivIndicator;
        ImageView ivMenu;
        TextView tvHospital;
        TextView tvDepartment;

        public GroupViewHolder(View v) {
            ivIndicator = (ImageView) v.findViewById(R.id.iv_indicator);
            ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
            tvDepartment = (TextView) v.findViewById(R.id.tv_dept);
            tvHospital = (TextView) v.findViewById(R.id.tv_hospital);
            v.setTag(this);
        }
    }

    /**
     * Caches the member row's views the same way; the message icon here is the one that triggers
     * onChildmenuClick.
     */
    private class ChildViewHolder {

        CircleImageView draweeView;
        ImageView ivMessage;
        TextView tvIcon;
        TextView tvName;
        TextView tvPosition;

        public ChildViewHolder(View v) {
            draweeView = (CircleImageView) v.findViewById(R.id.sdv_icon);
            ivMessage = (ImageView) v.findViewById(R.id.iv_message);
            tvIcon = (TextView) v.findViewById(R.id.tv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPosition = (TextView) v.findViewById(R.id.tv_position);
            v.setTag(this);
        }
    }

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

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}
