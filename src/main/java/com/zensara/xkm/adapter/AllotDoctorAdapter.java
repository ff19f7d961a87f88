/*
 * Shows a list of doctors from which one main doctor is chosen for a transferred patient, each row
 * drawing a name, role, avatar and radio button. Rows whose imid appears in originTags are
 * disabled, and getView copies that enabled state onto the row and its radio button. The row view
 * implements Checkable by passing calls to the radio button, so a list in single-choice mode can
 * drive the check state directly.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 选择转入患者的主医生
 */

public class AllotDoctorAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorModel> doctorModels;
    private final int femaleColor;
    private final int maleColor;
    /**
     * imids of doctors who cannot be picked; when null, every row keeps the default enabled state.
     */
    private List<String> originTags;

    /**
     * Only stores the list; no redraw is triggered, so set it before the list draws.
     */
    public void setOriginTags(List<String> originTags) {
        this.originTags = originTags;
    }

    public AllotDoctorAdapter(Context context, List<DoctorModel> doctorModels) {
        this.context = context;
        this.doctorModels = doctorModels;
        Resources resources = context.getResources();
        // Both colors are resolved once in the constructor and reused for every row.
        femaleColor = resources.getColor(R.color.icon_colorf);
        maleColor = resources.getColor(R.color.icon_colorm);
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enabled = true;
        if (originTags != null) {
            DoctorModel item = doctorModels.get(position);
            if (originTags.contains(item.getImid())) enabled = false;
        }
        return enabled ? super.isEnabled(position) : enabled;
    }

    @Override
    public int getCount() {
        return doctorModels == null ? 0 : doctorModels.size();
    }

    @Override
    public Object getItem(int position) {
        return doctorModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFlameLayout layout;
        // The row view is its own holder: a recycled convertView is cast back to MFlameLayout to
        // reach its child views.
        if (convertView == null) {
            layout = new MFlameLayout(context);
            convertView = layout;
        } else {
            layout = (MFlameLayout) convertView;
        }

        boolean enabled = isEnabled(position);
        layout.setEnabled(enabled);

        DoctorModel item = doctorModels.get(position);
        String name = item.getName();
        layout.tvName.setText(name);
        String icon = item.getIcon();
        int type = item.getType();
        String iconShow = CommonUtil.getIconShow(name);
        // Placeholder color by role: the two nurse types get femaleColor, type 0 takes one of 7
        // colors by position (position 9 uses index 2), and any other type gets maleColor.
        if (type==RoleType.NURSE_MASTER || type==RoleType.NURSE) {
            layout.draweeView.setIconText(iconShow, femaleColor);
        } else if(type==0){
            layout.draweeView.setIconText(iconShow, CommonUtil.getCircleIconColor(context, (position%7)));
        }else {
            layout.draweeView.setIconText(iconShow, maleColor);
        }
        layout.draweeView.setImageUri(icon);

        layout.position.setText(RoleType.getTypeName(item.getType(), 0));

        return convertView;
    }

    /**
     * Implementing Checkable lets the list's choice mode call setChecked on the row; every call
     * goes to the radio button, which holds the real state.
     */
    private class MFlameLayout extends FrameLayout implements Checkable {

        private TextView position, tvName;
        private RadioButton radioButton;
        private CynodexIconView draweeView;

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            radioButton.setEnabled(enabled);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            radioButton.setSelected(selected);
        }

        public MFlameLayout(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.item_allot_doctor, this);
            position = (TextView) view.findViewById(R.id.tv_position);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            draweeView = (CynodexIconView) view.findViewById(R.id.sdv_icon);
            radioButton = (RadioButton) view.findViewById(R.id.rb_select);
            // The radio button is made visible whatever the layout's default is.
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
