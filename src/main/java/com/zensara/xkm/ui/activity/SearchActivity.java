/*
 * Searches the device's phone contacts as the user types. Each non-empty query restarts one
 * CursorLoader over the phone-number table. Its rows are filtered to numbers that CommonUtil
 * accepts as mobile, then turned into ContactBean items for the adapter. The "mode" extra picks
 * single or multiple choice on the list, and the confirm button is enabled only while some row is
 * checked. Confirming returns the selection through setResult. The "type" extra decides whether
 * parcelable beans or phone strings are sent back. The ListView's checked positions index directly
 * into the adapter's list, so both must describe the same query result.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ContactSortAdapter;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class SearchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {

    private static final String TAG = "SearchActivity";
    /**
     * A single fixed id is used so each restartLoader call replaces the previous query instead of
     * adding loaders.
     */
    private static int LOADER_ID = 21;
    /**
     * These values are expected in the "mode" intent extra. Anything other than MODE_MULTIPLY
     * gives single choice.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLY = 2;
    private TextView button;
    private ProgressBar progressBar;
    private ListView sortListView;
    private ContactSortAdapter adapter;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        sortListView = (ListView) findViewById(R.id.lv_list);
        adapter = new ContactSortAdapter(this);
        sortListView.setAdapter(adapter);

        // Multiple choice is the default when the caller passes no mode.
        mode = getIntent().getIntExtra("mode", MODE_MULTIPLY);
        sortListView.setChoiceMode(mode == MODE_MULTIPLY?ListView.CHOICE_MODE_MULTIPLE:ListView.CHOICE_MODE_SINGLE);

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        button = (TextView) findViewById(R.id.bt_sure);
        button.setOnClickListener(this);
        // The button starts disabled until a row is checked in onItemClick.
        button.setEnabled(false);

        findViewById(R.id.tv_title).setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Choices are cleared on every edit because checked positions from the old results
                // would point at different contacts in the new list.
                String string = s.toString().trim().toLowerCase();
                sortListView.clearChoices();
                // An empty query clears the list and disables confirm without running any query.
                if (TextUtils.isEmpty(string)){
                    adapter.clearDatas();
                    button.setEnabled(false);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", string);
                    adapter.setFilterString(string);
                    getLoaderManager().restartLoader(LOADER_ID, bundle, SearchActivity.this);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked array can hold false entries for rows that were unchecked, so it is
                // scanned for any true value. For example, checking and then unchecking row 2
                // leaves {2:false}, which disables the button.
                if(mode == MODE_MULTIPLY){
                    SparseBooleanArray array = sortListView.getCheckedItemPositions();
                    boolean checked = false;
                    for(int i = 0;i < array.size();i++){
                        if (array.valueAt(i)){
                            checked = true;
                            break;
                        }
                    }
                    button.setEnabled(checked);
                }else {
                    // In single mode, a tap that leaves nothing checked keeps the button's current
                    // state.
                    if(sortListView.getCheckedItemPosition() == -1) return;
                    button.setEnabled(true);
                }
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The args bundle always comes from afterTextChanged, which puts the query under "data".
        String data = args.getString("data");
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        };
        // This matches contacts whose name or number contains the query anywhere. The query goes
        // in as bound arguments rather than being spliced into the SQL.
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?"
                + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
        // Each argument is wrapped in wildcards; for example, the query "li" becomes "%li%" for
        // both columns.
        String[] selectionArgs = {"%" + data + "%", "%" + data + "%"};
        return new CursorLoader(this,uri,projection,selection,selectionArgs,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG,"onLoadFinished");
        LinkedList<ContactBean> beanDatas = new LinkedList<>();
        // The cursor is rewound first because the loader may hand back a cursor that was already
        // iterated.
        data.moveToPosition(-1);
        while (data.moveToNext()){
            String name = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phone = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            int type = data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String photouri = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            // Only numbers whose picked form passes the mobile check are kept, and the picked
            // form, not the raw number, is stored in the bean.
            if (CommonUtil.isMobilePone(CommonUtil.pickPhone(phone))){
                ContactBean contactBean = new ContactBean();
                contactBean.setName(name);
                phone = CommonUtil.pickPhone(phone);
                contactBean.setPhone(phone);
                contactBean.setPhotoUri(photouri);
                LogUtil.i(TAG,contactBean.getName() + ", " + contactBean.getPhone());
                beanDatas.add(contactBean);
            }
        }
        // When no row survives the filter, the adapter is cleared rather than given an empty list.
        if (beanDatas.isEmpty()){
            adapter.clearDatas();
        }else {
            adapter.setDatas(beanDatas);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.bt_sure:

                // These are the adapter's current items; checked positions from the ListView are
                // used as indexes into them.
                LinkedList<ContactBean> datas = adapter.getDatas();
                // When "type" is 0 (the default) whole contacts are returned, and any other value
                // returns phone strings.
                int type = getIntent().getIntExtra("type",0);
                // With an empty list, the tap does nothing and the activity stays open.
                if(!datas.isEmpty()){
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    if (mode == MODE_SINGLE) {
                        int p = sortListView.getCheckedItemPosition();
                        // If nothing is checked, the break leaves without setting a result or
                        // finishing.
                        if (p == ListView.INVALID_POSITION) break;
                        LogUtil.i(TAG,datas.get(p).getName());
                        if (type == 0) {
                            bundle.putParcelable("data", datas.get(p));
                        } else {
                            bundle.putString("data", datas.get(p).getPhone());
                        }
                    } else {
                        // keyAt gives the list position, and valueAt says whether that position is
                        // still checked.
                        SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                        if(type == 0){

                            ArrayList<ContactBean> results = new ArrayList<>();
                            for (int i = 0; i < ps.size(); i++) {
                                if (ps.valueAt(i)) {
                                    ContactBean item = datas.get(ps.keyAt(i));
                                    results.add(item);
                                    LogUtil.i(TAG, item.getPhone());
                                }
                            }
                            bundle.putParcelableArrayList("data", results);
                        }else {

                            // The phone strings are joined with ";", and the matching beans are
                            // also sent under "list". For example, two checked contacts with
                            // phones A and B give "A;B".
                            ArrayList<ContactBean> extra = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            for(int i = 0; i < ps.size(); i++){
                                if(ps.valueAt(i)){
                                    ContactBean item  = datas.get(ps.keyAt(i));
                                    extra.add(item);
                                    if(stringBuilder.length() > 0){
                                        stringBuilder.append(";");
                                    }
                                    stringBuilder.append(item.getPhone());
                                }
                            }
                            bundle.putString("data", stringBuilder.toString());
                            bundle.putParcelableArrayList("list",extra);

                        }
                    }
                    data.putExtras(bundle);
                    // RESULT_OK with the bundle is set only on this path, just before finishing.
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
        }
    }
}
