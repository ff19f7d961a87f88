package com.zensara.xkm.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zensara.xkm.ui.widget.ClearAutocompleteTextView;
import com.zensara.xkm.vo.HsptAndDeptDataVo;

import java.util.LinkedList;
import java.util.List;

/**
 * Autocomplete field for hospitals or departments, matched through DatasMathAdapter. A picked
 * suggestion is remembered, and getDataId gives its id while the field still shows its name.
 */
public class DataAutoTextView extends ClearAutocompleteTextView {

    private HsptAndDeptDataVo.Data selected;

    public DataAutoTextView(Context context) {
        super(context);
        init();
    }

    public DataAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DataAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = (HsptAndDeptDataVo.Data) parent.getAdapter().getItem(position);
            }
        });
    }

    /**
     * A new list replaces the suggestions and forgets the picked one.
     */
    public void setMatchData(List<HsptAndDeptDataVo.Data> datas) {
        selected = null;
        LinkedList<HsptAndDeptDataVo.Data> list = new LinkedList<HsptAndDeptDataVo.Data>();
        if (datas != null) {
            list.addAll(datas);
        }
        setAdapter(new DatasMathAdapter(getContext(), list));
    }

    /**
     * Narrows the suggestions to names holding filter and highlights it.
     */
    public void setFilterString(String filter) {
        if (getAdapter() instanceof DatasMathAdapter) {
            ((DatasMathAdapter) getAdapter()).setFilterString(filter);
        }
    }

    /**
     * The picked suggestion's id when name is its name, else null.
     */
    public String getDataId(String name) {
        if (selected != null && selected.getName() != null && selected.getName().equals(name)) {
            return selected.getId();
        }
        return null;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof HsptAndDeptDataVo.Data) {
            return ((HsptAndDeptDataVo.Data) selectedItem).getName();
        }
        return super.convertSelectionToString(selectedItem);
    }
}
