/*
 * Shows a flat list of staff members, each with an avatar, name, role title and message and phone
 * buttons, and also serves as a section index for fast scrolling. getView binds each DoctorModel
 * to a reused row and shows a small thumbnail until the full avatar has loaded. The section
 * methods convert between list positions and each member's sortOrder. Each of them leaves out
 * certain role types.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.listener.OnIconClickListener;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class MembersAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<DoctorModel> list;

    public MembersAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    /**
     * The list is kept by reference; update replaces it and redraws.
     */
    public MembersAdapter(Context context, List<DoctorModel> list) {
        this.context = context;
        this.list = list;
    }

    public void update(List<DoctorModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null rather than an exception;
        // getSectionForPosition relies on this.
        return (list == null || position < 0 || position >= list.size()) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_dept_member, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoctorModel info = list.get(position);
        final String name = info.getName();
        final boolean logon = info.isLogon();
        String icon = info.getIcon();
        // An empty icon, or the literal text null, gives a text avatar. Its enabled state follows
        // the login flag, and its background depends on whether the role is one of the nurse
        // types.
        if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
            viewHolder.tvIcon.setEnabled(logon);
            viewHolder.draweeView.setVisibility(View.GONE);
            viewHolder.tvIcon.setVisibility(View.VISIBLE);
            if (info.getType() == RoleType.NURSE || info.getType() == RoleType.NURSE_MASTER) {
                viewHolder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
            } else {
                viewHolder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
            }
            String iconShow = CommonUtil.getIconShow(name);
            viewHolder.tvIcon.setText(iconShow);
        } else {
            viewHolder.draweeView.setVisibility(View.VISIBLE);
            viewHolder.tvIcon.setVisibility(View.GONE);
            // CommonUtil.pickImageUrl builds a smaller image URL from icon with the size 60. Glide
            // shows that thumbnail until the full image arrives, and shows the default head
            // drawable if the full load fails.
            String thumbnail = CommonUtil.pickImageUrl(icon, 60);
            Glide.with(context)
                    .load(icon)
                    .error(R.drawable.aliwx_head_default)
                    .thumbnail(Glide.with(context).load(thumbnail))
                    .into(viewHolder.draweeView);
        }
        viewHolder.tvName.setText(name);
        viewHolder.tvPosition.setText(RoleType.getTypeName(info.getType(), 0));

        // The IM id is tagged on the message icon and the phone number on the phone icon. Each
        // listener reads its tag back and passes it on with the name captured from this bind.
        viewHolder.ivMessage.setTag(info.getImid());
        viewHolder.ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();
                if (onIconClickListener != null) {
                    onIconClickListener.onMessageClick(phone, name, logon);
                }
            }
        });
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

    private class ViewHolder {
        TextView tvIcon, tvName, tvPosition;
        CircleImageView draweeView;
        ImageView ivMessage, ivPhone;

        public ViewHolder(View v) {
            draweeView = (CircleImageView) v.findViewById(R.id.sdv_icon);
            ivMessage = (ImageView) v.findViewById(R.id.iv_message);
            ivPhone = (ImageView) v.findViewById(R.id.iv_phone);
            tvIcon = (TextView) v.findViewById(R.id.tv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPosition = (TextView) v.findViewById(R.id.tv_position);
            v.setTag(this);
        }
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered; only the two position lookups carry information.
        return new Object[0];
    }

    /**
     * Returns the first position whose sortOrder equals section, skipping members whose type is
     * between 30 and 32 inclusive. Returns -1 when the list is null or nothing matches. Example:
     * item 0 has type 31 and sortOrder 5, so it is skipped; item 1 has sortOrder 5; section 5
     * therefore gives 1.
     */
    @Override
    public int getPositionForSection(int section) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            DoctorModel item = list.get(i);
            int type = item.getType();
            if (type >= 30 && type <= 32) {
                continue;
            }
            int sortOrder = item.getSortOrder();
            if (sortOrder == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // getItem returns null for a position out of range, and that becomes -1 here.
        DoctorModel model = (DoctorModel) getItem(position);
        if (model == null) {
            return -1;
        }
        int sortOrder = model.getSortOrder();
        int type = model.getType();
        // Members whose type is CHAIRMAN, NURSE_MASTER or CHAIRMAN_SUPER report -1, meaning no
        // section.
        if (type == RoleType.CHAIRMAN || type == RoleType.NURSE_MASTER || type == RoleType.CHAIRMAN_SUPER) {
            return -1;
        }
        // A sortOrder of 200 is reported as section 35, and every other value passes through
        // unchanged. Example: 200 gives 35, 12 gives 12.
        if (sortOrder == 200) {
            sortOrder = 35;
        }
        return sortOrder;
    }
}
