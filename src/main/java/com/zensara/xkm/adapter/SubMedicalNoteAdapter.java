/*
 * Lists subordinate doctors' patients with the row layout of the medical list, hiding its menu
 * icon once when the row is first inflated. Each row's name field shows the patient's name, with
 * the doctor's name in brackets when there is one.
 */
package com.zensara.xkm.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.vo.SubMedicalListVo;

import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;

/**
 * The medical notes of the subordinate doctors' patients: the patient's name with the doctor's.
 */
public class SubMedicalNoteAdapter extends CommonAdapter<SubMedicalListVo.SubList> {

    public SubMedicalNoteAdapter(FragmentActivity context) {
        super(context);
    }

    public SubMedicalNoteAdapter(FragmentActivity context, List<SubMedicalListVo.SubList> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no recycled row, so the menu is hidden once per row and
        // stays hidden on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_medical_list, parent, false);
            // These rows have no menu.
            convertView.findViewById(R.id.iv_menu).setVisibility(View.GONE);
        }
        SubMedicalListVo.SubList item = getListItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        String doctor = item.getDoctorName();
        // For example, patient "A" with doctor "B" reads "A  (医生: B)", and with no doctor just
        // "A".
        tvName.setText(doctor == null ? item.getName() : item.getName() + "  (医生: " + doctor + ")");
        return convertView;
    }
}
