/*
 * Auto-complete field for choosing a department member. setMatchDatas installs a suggestion
 * adapter over the given members. Picking a suggestion stores that member's id and writes the
 * member's name into the field. getDoctorID returns the id of the last pick since the most recent
 * setMatchDatas, or null if nothing has been picked. Editing the text afterwards does not clear
 * the id.
 */
package com.zensara.xkm.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.ui.widget.ClearAutocompleteTextView;

import java.util.List;

import cynodex.com.tools.adapter.MathArrayAdapter;

public class DoctorAutoTextView extends ClearAutocompleteTextView {

    private String doctorID;
    private String dataName;

    /**
     * Every constructor ends with init, so the pick handling is installed however the view is
     * created.
     */
    public DoctorAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public DoctorAutoTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public DoctorAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoctorAutoTextView(Context context) {
        super(context);
        init();
    }

    public String getDoctorID() {
        return doctorID;
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() != null) {
                    // The cast assumes the adapter holds DeptMembersInfo items, as the one set by
                    // setMatchDatas does.
                    DeptMembersInfo data = (DeptMembersInfo) parent.getAdapter().getItem(position);
                    String selectedName = data.getName();

                    doctorID = data.getId();
                    setText(selectedName);
                    // Places the cursor after the inserted name.
                    setSelection(selectedName.length());
                }
            }
        });
    }

    public void setMatchDatas(List<DeptMembersInfo> datas) {
        // Clears the previous pick, so getDoctorID returns null until a member from the new list
        // is chosen.
        doctorID = null;

        MathArrayAdapter<DeptMembersInfo> adapter = new
                MathArrayAdapter<DeptMembersInfo>(getContext(), R.layout.item_mathes, datas) {
                    // An item passes when its name contains the constraint exactly as typed, case
                    // included, and it is displayed by its name.
                    @Override
                    protected boolean isFilterCondition(DeptMembersInfo item, String constraint) {
                        return item.getName().contains(constraint);
                    }

                    @Override
                    protected String stringifyItem(DeptMembersInfo s) {
                        return s.getName();
                    }
                };

        setAdapter(adapter);
    }

    /**
     * Forwards the text only when the current adapter is a MathArrayAdapter; otherwise the call
     * does nothing.
     */
    public void setFilterString(String filter) {
        if (getAdapter() instanceof MathArrayAdapter) {
            MathArrayAdapter adapter = (MathArrayAdapter) getAdapter();
            adapter.setFilterString(filter);
        }
    }
}
