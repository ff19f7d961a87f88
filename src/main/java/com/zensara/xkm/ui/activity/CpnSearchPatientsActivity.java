/*
 * Shows a patient search screen with a back button, a search field, a button that clears the field
 * and a result list that shows an empty view when it has no rows. The activity watches the field
 * through its own TextWatcher, but only onTextChanged does anything: it checks whether the text is
 * empty. Clearing with setText("") fires those same callbacks.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ChooseMyPatientAdapter;

public class CpnSearchPatientsActivity extends XkmBasicTemplateActivity2 implements TextWatcher, View.OnClickListener {
    private static final String TAG = CpnSearchPatientsActivity.class.getSimpleName();
    private TextView navBackTv;
    private EditText ivSearchEt;
    private ListView searchResultListView;
    private ImageView clearEditTv;

    private ChooseMyPatientAdapter chooseMyPatientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patients_cmp);

        navBackTv = (TextView) findViewById(R.id.nav_back_tv);
        navBackTv.setOnClickListener(this);

        ivSearchEt = (EditText) findViewById(R.id.et_search);
        ivSearchEt.addTextChangedListener(this);
        clearEditTv = (ImageView) findViewById(R.id.clear_edit_tv);
        clearEditTv.setOnClickListener(this);

        searchResultListView = (ListView) findViewById(R.id.search_result);
        // With an empty adapter, or none, the list shows the list_empty_view layout instead of
        // rows.
        searchResultListView.setEmptyView(findViewById(R.id.list_empty_view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_tv:
                onBackPressed();
                break;

            case R.id.clear_edit_tv:
                ivSearchEt.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace counts as text here; only a zero-length string is treated as empty.
        if (!TextUtils.isEmpty(s.toString())) {

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
