/*
 * Shows DoctorModel rows, each built as its own row view holding an avatar, a name, an optional
 * role label and a radio button, and maps rows to index sections by sort order. Each row view
 * implements Checkable by forwarding to its radio button, so a list in choice mode sets the check
 * state directly and the adapter tracks no selection itself. getView chooses between a text avatar
 * and an image avatar loaded through Glide. getPositionForSection and getSectionForPosition both
 * read sortOrder but skip certain role types.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class MembersChooseAdapter extends CommonAdapter<DoctorModel> implements SectionIndexer {
    public MembersChooseAdapter(Context context) {
        super(context);
    }

    public MembersChooseAdapter(Context context, List<DoctorModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        MFrameLayout frameLayout;
        final Context context = getContext();
        if (v == null) {
            frameLayout = new MFrameLayout(context);
            v = frameLayout;
        } else {
            // Reusing the view is safe only because getView never creates any view other than
            // MFrameLayout.
            frameLayout = (MFrameLayout) v;
        }
        DoctorModel model = getListItem(position);
        String iconUrl = model.getIcon();
        // With no icon URL a text avatar is built from the name. Its enabled state follows
        // isLogon, so the selector background can differ for members who are not logged on.
        // CHAIRMAN and DOCTOR types get one background and every other type gets the other.
        if (TextUtils.isEmpty(iconUrl)) {
            frameLayout.tvIcon.setVisibility(View.VISIBLE);
            frameLayout.ivIcon.setVisibility(View.GONE);
            frameLayout.tvIcon.setEnabled(model.isLogon());
            switch (model.getType()) {
                case RoleType.CHAIRMAN:
                case RoleType.DOCTOR:
                    frameLayout.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
                    break;
                default:
                    frameLayout.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
            }
            frameLayout.tvIcon.setText(CommonUtil.getIconShow(model.getName()));
        } else {
            frameLayout.ivIcon.setVisibility(View.VISIBLE);
            frameLayout.tvIcon.setVisibility(View.GONE);
            // Glide first shows the URL from pickImageUrl with 60 as a thumbnail, then the full
            // icon, and falls back to the default head drawable on error.
            String thumbnailUrl = CommonUtil.pickImageUrl(iconUrl, 60);
            DrawableTypeRequest<String> thumbnail = Glide.with(context)
                    .load(thumbnailUrl);
            Glide.with(context)
                    .load(iconUrl)
                    .error(R.drawable.aliwx_head_default)
                    .thumbnail(thumbnail)
                    .into(frameLayout.ivIcon);
        }
        frameLayout.tvName.setText(model.getName());
        int type = model.getType();
        // The role label is shown only for types 30 to 32 inclusive.
        if (type <= 32 && type >= 30) {
            frameLayout.tvPosition.setVisibility(View.VISIBLE);
            frameLayout.tvPosition.setText(RoleType.getTypeName(type, 0));
        } else {
            frameLayout.tvPosition.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public Object[] getSections() {
        // No section objects are returned; section numbers are the plain sortOrder ints.
        return new Object[0];
    }

    /**
     * Scans for the first row whose sortOrder equals section, skipping types 30 to 32, and returns
     * -1 when the list is null or nothing matches. Example: rows with sortOrder 1, 1 and 2, none
     * of those types, give position 2 for section 2.
     */
    @Override
    public int getPositionForSection(int section) {
        if (getList() == null) {
            return -1;
        }
        int len = getCount();
        for (int i = 0; i < len; i++) {
            int sortOrder;
            DoctorModel model = getListItem(i);
            int type = model.getType();
            if (type >= 30 && type <= 32) {
                continue;
            } else {
                sortOrder = model.getSortOrder();
            }
            if (sortOrder == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns -1 for a missing model and for the CHAIRMAN, NURSE_MASTER and CHAIRMAN_SUPER
        // types; otherwise returns sortOrder, except that 200 is reported as 35.
        DoctorModel model = getListItem(position);
        if (model == null) {
            return -1;
        }
        int sortOrder = model.getSortOrder();
        int type = model.getType();
        if (type == RoleType.CHAIRMAN ||
                type == RoleType.NURSE_MASTER ||
                type == RoleType.CHAIRMAN_SUPER) {
            return -1;
        }
        if (sortOrder == 200) {
            sortOrder = 35;
        }
        return sortOrder;
    }

    /**
     * Row view that forwards setChecked, isChecked and toggle to its radio button, so the list's
     * choice mode drives the button.
     */
    private class MFrameLayout extends FrameLayout implements Checkable {
        TextView tvName;
        RadioButton radioButton;
        TextView tvIcon;
        CircleImageView ivIcon;
        TextView tvPosition;
        ImageView ivLeader;

        public MFrameLayout(Context context) {
            super(context);
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_members_choose, this, true);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.radioButton = (RadioButton) itemView.findViewById(R.id.rb_select);
            this.tvIcon = ((TextView) itemView.findViewById(R.id.tv_icon));
            this.ivIcon = ((CircleImageView) itemView.findViewById(R.id.sdv_icon));
            this.tvPosition = ((TextView) itemView.findViewById(R.id.tv_position));
            this.ivLeader = ((ImageView) itemView.findViewById(R.id.iv_leader));
        }

        @Override
        public void setChecked(boolean checked) {
            radioButton.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return radioButton.isChecked();
        }

        @Override
        public void toggle() {
            radioButton.toggle();
        }
    }
}
