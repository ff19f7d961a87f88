/*
 * Searches locally stored MedicalNoteModel rows by patient name, in one of two scopes chosen by
 * radio buttons in the list header. Every text change, and every scope change while the trimmed
 * text is non-empty, goes to searchHelper.search. The helper calls back searchAction to run the
 * database query and searchResult to fill the list and show or hide the empty hint. Tapping a row
 * opens MedicalDetailActivity, while tapping a row's menu icon goes through MyAdapter's listener
 * to onAdapterIconClick, which opens NewMedicalNoteActivity; the helper is released in onDestroy.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;
import cynodex.com.tools.helper.CynodexSearchHelper;

/**
 * 病历本搜索
 */
public class MedicalSearchActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        TextWatcher, OnAdapterIconClickListener, CynodexSearchHelper.CynodexSearchCallBack<String, List<MedicalNoteModel>> {

    /**
     * Scope codes handed to the helper and returned to searchAction: SEARCHMY matches superior_id
     * "COMMON", and SEARCHSUB matches the stored user id.
     */
    private static final int SEARCHMY = 1;
    private static final int SEARCHSUB = 2;
    private RadioGroup radioGroup;
    private ListView listView;
    private MyAdapter adapter;
    private CynodexSearchHelper<String, List<MedicalNoteModel>> searchHelper;
    private View hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_search);

        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        hintView = findViewById(R.id.tv_hint);
        // Kept as a local variable; the scope listener below reads its text through the captured
        // reference.
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setHint("请输入患者姓名");
        etSearch.addTextChangedListener(this);

        View headerView = getLayoutInflater().inflate(R.layout.header_search, null);

        radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A scope change reruns the search with the current trimmed text; with no text it
                // does nothing, so the list is left as it was.
                String search = etSearch.getText().toString().trim();
                int i = checkedId == R.id.rb_my ? SEARCHMY : SEARCHSUB;
                if (!TextUtils.isEmpty(search))
                    searchHelper.search(i, search);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header row, so the first result, at position 1, is
                // adapter item 0.
                MedicalNoteModel item = adapter.getListItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(MedicalSearchActivity.this, MedicalDetailActivity.class);
                intent.putExtra("note", item.getNoteId());
                intent.putExtra("patient", item.getPatientId());
                // The scope is read when the row is tapped, not when the search ran.
                boolean sub = radioGroup.getCheckedRadioButtonId() == R.id.rb_sub;
                intent.putExtra("name", item.getName());
                intent.putExtra("sub", sub);
                startActivity(intent);
            }
        });

        adapter = new MyAdapter(this);
        adapter.setOnAdapterIconClickListener(this);

        // The header is added before setAdapter, which older Android releases require.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);

        searchHelper = new CynodexSearchHelper<>();
        searchHelper.setSearchCallBack(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchHelper.release();
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtil.i("Search", "afterTextChanged: " + s);
        // Unlike the scope listener, this passes the untrimmed text and also passes empty text;
        // searchAction then returns null and searchResult shows the hint.
        int i = radioGroup.getCheckedRadioButtonId() == R.id.rb_my ? SEARCHMY : SEARCHSUB;
        searchHelper.search(i, s.toString());
    }

    @Override
    public void onAdapterIconClick(int position, View view) {
        // Here position comes from the icon's tag, which is already an adapter index, so no header
        // offset is subtracted.
        MedicalNoteModel item = adapter.getListItem(position);
        Intent intent = new Intent(this, NewMedicalNoteActivity.class);
        intent.putExtra("patient", item.getPatientId());
        boolean sub = radioGroup.getCheckedRadioButtonId() == R.id.rb_sub;
        intent.putExtra("name", item.getName());
        intent.putExtra("sub", sub);
        startActivity(intent);
    }

    @Override
    public List<MedicalNoteModel> searchAction(int type, String search) {
        List<MedicalNoteModel> results = null;
        // The text is wrapped in % on both sides, so "li" matches any name containing "li"; a % or
        // _ typed by the user also acts as a LIKE wildcard.
        if (!TextUtils.isEmpty(search)) {
            String userId = SharedPrefenceUtil.getString("userId", null);
            // userId is null when no value has been stored under "userId".
            String superiorId = type == SEARCHMY ? "COMMON" : userId;
            results = new Select().from(MedicalNoteModel.class).where("name like ? and superior_id = ?",
                    "%" + search + "%", superiorId).execute();
        }
        return results;
    }

    @Override
    public void searchResult(int type, List<MedicalNoteModel> list) {
        adapter.replaceOrNull(list);
        // The hint shows both for a null list, which an empty search returns, and for a search
        // with no matches.
        if (list != null && !list.isEmpty()) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds each note's name into a row and forwards menu icon clicks, with the row's adapter
     * index, to a single OnAdapterIconClickListener.
     */
    private static class MyAdapter extends CommonAdapter<MedicalNoteModel> {

        private OnAdapterIconClickListener onAdapterIconClickListener;

        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<MedicalNoteModel> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row builds a ViewHolder, whose constructor stores itself as the view's tag, so
            // a recycled row gets it back from getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_medical_list, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MedicalNoteModel item = getListItem(position);
            holder.tvName.setText(item.getName());
            // The tag is set again on every bind because a recycled row can now show a different
            // position.
            holder.ivMenu.setTag(position);
            holder.ivMenu.setOnClickListener(onClickListener);
            return convertView;
        }

        private class ViewHolder {

            ImageView ivIcon;
            TextView tvName;
            ImageView ivMenu;

            private ViewHolder(View view) {
                ivIcon = (ImageView) view.findViewById(R.id.iv_image);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
                view.setTag(this);
            }

        }

        /**
         * One listener is shared by all rows; it unboxes the Integer tag and does nothing when no
         * listener has been set.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (onAdapterIconClickListener != null) {
                    onAdapterIconClickListener.onAdapterIconClick(pos, v);
                }
            }
        };

        public void setOnAdapterIconClickListener(OnAdapterIconClickListener onAdapterIconClickListener) {
            this.onAdapterIconClickListener = onAdapterIconClickListener;
        }
    }
}
