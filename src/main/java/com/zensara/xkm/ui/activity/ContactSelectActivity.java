/*
 * Lets the user pick phone contacts from the device and hands the choice back to the caller as a
 * result. onCreate builds the views first and only then starts a loader, because onLoadFinished
 * writes into the adapter, list and commit button that initViews sets up. The loader reads every
 * phone row from the contacts provider into beanDatas, which list positions from clicks and checks
 * are later used to index. The intent extras "mode", "type" and "data" decide single or multiple
 * choice, the shape of the returned extras and which rows start checked. The search icon hands the
 * pending result on to SearchActivity instead.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ContactSortAdapter;
import cynodex.com.tools.contact.ContactBean;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class ContactSelectActivity extends XkmBasicTemplateActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = "ContactSelectActivity";
    /**
     * Passed to initLoader only; onCreateLoader builds the same phone query whatever id it
     * receives.
     */
    private static int LOADER_ID = 325;
    /**
     * Only compared in onActivityResult, where a match just logs.
     */
    private final int REQUEST_SEARCH = 16;

    private ListView sortListView;
    private ContactSortAdapter adapter;
    private SideBar sideBar;
    private TextView dialog;
    private TextView button;
    /**
     * Null until the first onLoadFinished with a non-null cursor; each later load replaces it with
     * a new list.
     */
    private LinkedList<ContactBean> beanDatas;
    /**
     * Raw "mode" extra, defaulting to multiple choice; every other value is handled as single
     * choice in the listeners and onClick.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        initViews();
        // Must follow initViews: the loader callbacks touch adapter, sortListView and button,
        // which initViews assigns.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // Stays up until onLoadFinished calls dimissLoadingDialog.
        progressDialog.show();
        adapter = new ContactSortAdapter(this);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        button = (TextView) findViewById(R.id.tv_commit);
        button.setOnClickListener(this);
        // Starts disabled; it is enabled only by checking a valid mobile number or by a preset
        // contact from the "data" extra matching a row.
        button.setEnabled(false);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means the adapter has
                // no section for it, so the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        // type 1: the selection is used for an SMS share
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            button.setText("短信分享");
        }
        sortListView = (ListView) findViewById(R.id.lv_contacts);
        mode = getIntent().getIntExtra("mode", ListView.CHOICE_MODE_MULTIPLE);
        // Any mode other than multiple becomes single choice, e.g. CHOICE_MODE_NONE (0) still lets
        // one row be checked.
        sortListView.setChoiceMode(mode==ListView.CHOICE_MODE_MULTIPLE ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // ListView has already toggled this row's checked state before calling the
                // listener, so the checks below see the state after the tap.
                ContactBean bean = beanDatas.get(pos);
                // A number that fails the mobile check is unchecked again right away, so it can
                // never be part of the result.
                if (!CommonUtil.isMobilePone(bean.getPhone())) {
                    ToastUtils.toast(ContactSelectActivity.this, bean.getPhone() + "并不是一个手机号码");
                    sortListView.setItemChecked(pos, false);
                    // In single mode, unchecking the row leaves nothing checked, so commit is
                    // disabled; in multiple mode the earlier checks still stand.
                    if (mode!=ListView.CHOICE_MODE_MULTIPLE) {
                        button.setEnabled(false);
                    }
                } else {
                    // Disable first and enable again below only if something is still checked,
                    // e.g. unchecking the last checked row in multiple mode leaves it disabled.
                    if (button.isEnabled()) {
                        button.setEnabled(false);
                    }
                    if (mode==ListView.CHOICE_MODE_MULTIPLE) {
                        SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                        // The array can keep entries whose value is false for rows that were
                        // unchecked, so each value is tested rather than the array size.
                        for (int i=0; i<ps.size(); i++) {
                            if (ps.valueAt(i)) {
                                button.setEnabled(true);
                                return;
                            }
                        }
                    } else if ((pos = sortListView.getCheckedItemPosition()) != -1) {
                        button.setEnabled(true);
                    }
                }
            }
        });

        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the sidebar's highlighted letter in step with the first visible row;
                // getItem may return null, and then the sidebar is left as it is.
                ContactBean bean = (ContactBean) adapter.getItem(firstVisibleItem);
                if (bean != null)
                    sideBar.setCurrent(bean.getSortLetters());
            }

        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The Phone table has one row per number, so a contact with two numbers becomes two
        // entries.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // No selection or sort order, so rows arrive in the provider's default order and the
        // adapter does any grouping.
        return new CursorLoader(this, uri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only warns on a null or empty cursor; an empty cursor still goes on to build and show an
        // empty list.
        checkData(cursor);
        dimissLoadingDialog();
        if (cursor != null) {
            beanDatas = new LinkedList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                ContactBean contactBean = new ContactBean();
                contactBean.setName(name);
                phone = CommonUtil.pickPhone(phone);
                contactBean.setPhone(phone);
                beanDatas.add(contactBean);
            }

            // Rewinds the cursor, which the loader owns and may hand over again, so a later
            // onLoadFinished can iterate it from the start.
            cursor.moveToPosition(-1);
            adapter.updateListView(beanDatas);
            sortListView.setAdapter(adapter);
            // Pre-checks rows for contacts passed in "data", matched by phone; contacts with no
            // matching row (-1) are skipped, and each match also enables commit.
            if (getIntent().getParcelableArrayListExtra("data")!=null) {
                LogUtil.i("check data", "checking...");
                ArrayList<ContactBean> defaultChecked = getIntent().getParcelableArrayListExtra("data");
                for (ContactBean con : defaultChecked) {
                    int pos = adapter.getPositionByPhone(con.getPhone());
                    if (pos!=-1) {
                        // In single-choice mode each call clears the previous check, so only the
                        // last matching contact stays checked.
                        sortListView.setItemChecked(pos, true);
                        button.setEnabled(true);
                    }
                }
            }
        }
    }

    private void checkData(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            Toast.makeText(this, "读取不到您的通讯录," + "请在\"设置\"或\"安全软件\"中检查应用权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // Type 0 returns ContactBean parcels; any other type returns phone strings.
                int type = getIntent().getIntExtra("type", 0);
                if (adapter!=null) {
                    Intent data = new Intent();
                    Bundle extras = new Bundle();
                    // Single mode relies on commit being enabled only while a row is checked, so
                    // the position is a real index into beanDatas.
                    if (mode!=ListView.CHOICE_MODE_MULTIPLE) {
                        int position = sortListView.getCheckedItemPosition();
                        LogUtil.i(TAG, beanDatas.get(position).getName());
                        if (type==0) {
                            // Under "data", type 0 puts the whole contact while other types put
                            // just its phone.
                            extras.putParcelable("data", beanDatas.get(position));
                        } else {
                            extras.putString("data", beanDatas.get(position).getPhone());
                        }
                    } else {
                        // keyAt gives the list position and valueAt whether it is still checked,
                        // so rows that were unchecked earlier are skipped.
                        SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                        if (type==0) {
                            ArrayList<ContactBean> results = new ArrayList<>();
                            for (int i = 0; i<ps.size(); i++) {
                                if (ps.valueAt(i)) {
                                    ContactBean bean = beanDatas.get(ps.keyAt(i));
                                    results.add(bean);
                                    LogUtil.i(TAG, bean.getPhone());
                                }
                            }
                            extras.putParcelableArrayList("data", results);
                        } else {
                            // For non-zero types the caller receives both the joined phone string
                            // under "data" and the contacts under "list".
                            ArrayList<ContactBean> datas = new ArrayList<>();
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i<ps.size(); i++) {
                                if (ps.valueAt(i)) {
                                    ContactBean bean = beanDatas.get(ps.keyAt(i));
                                    datas.add(bean);
                                    // A separator goes only between numbers: checked phones "A"
                                    // and "B" give "A;B", a single phone gives just "A", and none
                                    // gives "".
                                    if (builder.length()>0) {
                                        builder.append(";");
                                    }
                                    builder.append(bean.getPhone());
                                }
                            }
                            extras.putString("data", builder.toString());
                            extras.putParcelableArrayList("list", datas );
                        }
                    }
                    data.putExtras(extras);
                    // Result code and extras reach whichever activity started this screen, or the
                    // one forwarded to it.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.iv_search:
                int mType = getIntent().getIntExtra("type", 0);
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("type", mType);
                // With FORWARD_RESULT, whatever SearchActivity sets as its result goes to the
                // activity that started this screen, and finishing removes this screen from
                // between them.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            LogUtil.i(TAG, "search result");
        }
    }
}
