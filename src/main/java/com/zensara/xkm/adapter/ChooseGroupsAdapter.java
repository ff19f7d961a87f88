/*
 * Lists groups as checkable rows with the group's name and, when a member map is set, a member
 * count. groupMap maps a group id to its doctors, and getView looks up each row's id in it, so the
 * map must be set before rows are drawn for counts to show. Rows implement Checkable through a
 * radio button, so selection follows the list's choice mode.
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
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;

import java.util.List;
import java.util.Map;

public class ChooseGroupsAdapter extends cynodex.com.tools.adapter.CommonAdapter<GroupModel> {
    /**
     * Group id to member doctors; while null, every row hides its count.
     */
    private Map<String, List<DoctorModel>> groupMap;

    /**
     * No refresh is triggered here; counts change only on the next getView.
     */
    public void setGroupMap(Map<String, List<DoctorModel>> groupMap) {
        this.groupMap = groupMap;
    }

    public Map<String, List<DoctorModel>> getGroupMap() {
        return groupMap;
    }

    public ChooseGroupsAdapter(Context context) {
        super(context);
    }

    public ChooseGroupsAdapter(Context context, List<GroupModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFrameLayout frameLayout;
        if (convertView == null) {
            frameLayout = new MFrameLayout(getContext());
            convertView = frameLayout;
        } else {
            frameLayout = (MFrameLayout) convertView;
        }

        GroupModel group = getListItem(position);
        String gId = group.getGroupId();

        if (groupMap != null) {
            List<DoctorModel> list = groupMap.get(gId);

            // A group missing from the map shows 0, e.g. "0人".
            int size = 0;
            if (list != null) {
                size = list.size();
            }
            frameLayout.tvCount.setVisibility(View.VISIBLE);
            frameLayout.tvCount.setText(size + "人");
        } else {
            frameLayout.tvCount.setVisibility(View.GONE);
        }
        frameLayout.tvName.setText(group.getName());

        return convertView;
    }

    private class MFrameLayout extends FrameLayout implements Checkable {

        private RadioButton radioButton;
        private TextView tvName;
        private TextView tvCount;

        public MFrameLayout(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflating with attachToRoot true puts the row layout inside this FrameLayout.
            View view = inflater.inflate(R.layout.item_choose_group, this, true);

            // The radio button keeps whatever visibility the layout gives it.
            radioButton = (RadioButton) view.findViewById(R.id.rb_select);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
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
