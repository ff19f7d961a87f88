/*
 * Searches the device's phone-number rows as the user types and returns the chosen contacts under
 * "data", as a single Parcelable in single mode or an ArrayList in multi mode. Each text change
 * clears the choices and restarts a framework CursorLoader with the trimmed, lower-cased query,
 * matched by the provider against display name or number. onLoadFinished keeps only rows whose
 * normalized number passes Utils.isMobilePone and replaces the adapter's rows. The confirm button
 * is enabled while a row is checked, and onClick maps checked positions onto the adapter's current
 * list.
 */
package cynodex.com.tools.contact;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.LinkedList;

import cynodex.com.tools.R;
import cynodex.com.tools.Utils;

public class SearchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = "SearchActivity";
    /**
     * Registered with the framework LoaderManager, not the support one.
     */
    private static int LOADER_ID = 21;
    private ContactSortAdapter adapter;
    private ListView sortListView;
    private ProgressBar progressBar;
    private int mode;
    private Button button;
    public static final int MODE_SINGLE = 1;
    /**
     * MODE_SINGLE is 1 and MODE_MULTIPLY is 2; the "mode" extra defaults to MODE_MULTIPLY.
     */
    public static final int MODE_MULTIPLY = MODE_SINGLE + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        // No loader starts here; the first query runs when text is typed.
        initViews();
    }

    private void initViews() {
        sortListView = (ListView) findViewById(R.id.lv_list);
        adapter = new ContactSortAdapter(this);
        sortListView.setAdapter(adapter);
        mode = getIntent().getIntExtra("mode", MODE_MULTIPLY);
        // Any mode value other than MODE_MULTIPLY gives single choice.
        sortListView.setChoiceMode(mode == MODE_MULTIPLY ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        button = (Button) findViewById(R.id.bt_sure);
        button.setOnClickListener(this);
        button.setEnabled(false);

        findViewById(R.id.tv_title).setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. "  Li " becomes "li". The adapter highlights with case-sensitive indexOf,
                // so a name that LIKE matches regardless of case may show no highlight.
                String query = s.toString().trim().toLowerCase();
                // Choices are cleared because positions will refer to a new result set.
                sortListView.clearChoices();
                if (TextUtils.isEmpty(query)) {
                    adapter.clearDatas();
                    button.setEnabled(false);
                } else {
                    // choices were cleared, so nothing is selected anymore
                    button.setEnabled(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", query);
                    // Set before the restart so the rows from the next load are highlighted.
                    adapter.setFilterString(query);
                    // restartLoader replaces any loader for the previous query, so each edit
                    // issues a fresh query.
                    getLoaderManager().restartLoader(LOADER_ID, bundle, SearchActivity.this);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mode == MODE_MULTIPLY) {
                    SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                    boolean checked = false;
                    for (int i = 0; i < ps.size(); i++) {
                        if (ps.valueAt(i)) {
                            checked = true;
                            break;
                        }
                    }
                    // In multi mode the button mirrors whether any checked value is still true.
                    button.setEnabled(checked);
                } else {
                    // In single mode a click leaves a row checked, so the button is only ever
                    // enabled here; text changes disable it.
                    if (sortListView.getCheckedItemPosition() != -1) {
                        button.setEnabled(true);
                    }
                }

            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args is never null here, because this loader is started only by restartLoader with a
        // bundle.
        String data = args.getString("data");
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; //联系人的Uri
        String[] projects = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, //联系人id
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, //联系人姓名
                ContactsContract.CommonDataKinds.Phone.NUMBER, //联系人号码
                ContactsContract.CommonDataKinds.Phone.TYPE,           // The type of data, for example Home or Work
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI // A URI that points to a high resolution photo of the contact
        };

        // A row matches if either column contains the query as a substring; "%" or "_" typed into
        // the query also act as LIKE wildcards.
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " LIKE ? or "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";// 查询条件
        String[] selectionArgs = new String[]{"%" + data + "%", "%" + data + "%"};
        return new CursorLoader(this, uri, projects, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LinkedList<ContactBean> beanDatas = new LinkedList<>();
        // Rewinds so that a re-delivered cursor is read from its first row.
        data.moveToPosition(-1);
        while (data.moveToNext()) {

            //获取联系人姓名
            String name = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            //获取联系人手机号码
            String phone = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

            String photouri = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            // The check runs on the normalized number, so rows with non-mobile numbers are dropped
            // and the list can be shorter than the cursor.
            if (Utils.isMobilePone(Utils.pickPhone(phone))) {
                ContactBean contactBean = new ContactBean();
                contactBean.setName(name);
                phone = Utils.pickPhone(phone);
                contactBean.setPhone(phone);
                contactBean.setPhotoUri(photouri);
                beanDatas.add(contactBean);
            }
        }

        // setDatas does not sort, so rows keep cursor order. When nothing matches, setDatas would
        // ignore the empty list, so the list is cleared instead.
        if (beanDatas.isEmpty()) {
            adapter.clearDatas();
        } else {
            adapter.setDatas(beanDatas);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title) {
            onBackPressed();
        } else if (id == R.id.bt_sure) {
            // The adapter's live list; its positions match the ListView because choices are
            // cleared whenever a new query starts.
            LinkedList<ContactBean> datas = adapter.getDatas();
            // When there are no rows nothing is returned and the activity stays open.
            if (!datas.isEmpty()) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                if (mode == MODE_SINGLE) {
                    int position = sortListView.getCheckedItemPosition();
                    bundle.putParcelable("data", datas.get(position));
                } else {
                    SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                    ArrayList<ContactBean> results = new ArrayList<>();
                    // Collects checked rows in ascending position order.
                    for (int i = 0; i < ps.size(); i++) {
                        if (ps.valueAt(i)) {
                            ContactBean bean = datas.get(ps.keyAt(i));
                            results.add(bean);
                        }
                    }
                    bundle.putParcelableArrayList("data", results);
                }
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
