/*
 * Lists doctors and nurses as checkable rows showing a name, a role label from RoleType and an
 * avatar with initials text. The initials color depends on role: the two nurse types use one
 * resource color and every other type the other. Rows implement Checkable through a visible radio
 * button, so the list's choice mode drives selection.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.List;

import cynodex.com.tools.image.widget.CynodexIconView;

public class ChooseDoctorAdapter extends cynodex.com.tools.adapter.CommonAdapter<DoctorModel> {
    /**
     * Both colors are read once in the constructor, so getView does no resource lookups per row.
     */
    private int nurColor;
    private int docColor;

    public ChooseDoctorAdapter(Context context) {
        // Passes a null list to the base adapter.
        this(context, null);
    }

    public ChooseDoctorAdapter(Context context, List<DoctorModel> list) {
        super(context, list);
        nurColor = context.getResources().getColor(R.color.icon_colorf);
        docColor = context.getResources().getColor(R.color.icon_colorm);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFlameLayout flameLayout;
        if (convertView == null) {
            flameLayout = new MFlameLayout(getContext());
            convertView = flameLayout;
        } else {
            flameLayout = (MFlameLayout) convertView;
        }

        DoctorModel model = getListItem(position);
        int type = model.getType();
        // The label depends on both the type and the access value of the model.
        String show = RoleType.getTypeName(type, model.getAccess());
        String name = model.getName();
        flameLayout.tvName.setText(name);
        flameLayout.tvPosition.setText(show);

        String icon = model.getIcon();
        // The image URI and the initials text are both set on the same icon view.
        flameLayout.draweeView.setImageUri(icon);
        String showName = CommonUtil.getIconShow(name);

        int color;
        // NURSE_MASTER and NURSE get nurColor; any other type gets docColor.
        if (type == RoleType.NURSE_MASTER || type == RoleType.NURSE) {
            color = nurColor;
        } else {
            color = docColor;
        }
        flameLayout.draweeView.setIconText(showName, color);

        return convertView;
    }

    /**
     * Row view whose checked state is its radio button's, so setChecked, isChecked and toggle all
     * go to it.
     */
    private class MFlameLayout extends FrameLayout implements Checkable {
        private TextView tvPosition;
        private TextView tvName;
        private CynodexIconView draweeView;
        private RadioButton radioButton;

        public MFlameLayout(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_allot_doctor, this);
            tvPosition = (TextView) view.findViewById(R.id.tv_position);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            draweeView = (CynodexIconView) view.findViewById(R.id.sdv_icon);
            radioButton = (RadioButton) view.findViewById(R.id.rb_select);
            radioButton.setVisibility(VISIBLE);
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
