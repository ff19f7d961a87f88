/*
 * Lets the user pick one or several contacts from the device's phone-number rows and returns them
 * to the caller under the extra key "data". onCreate builds the views and starts a support
 * CursorLoader. onLoadFinished turns each cursor row into a ContactBean, hands the list to
 * ContactSortAdapter (which sorts it in place), attaches the adapter and re-checks any contacts
 * passed in the incoming "data" extra. The SideBar jumps the list to a letter and follows the
 * scroll position, while item clicks keep the confirm button enabled only while a mobile number is
 * checked.
 */
package cynodex.com.tools.contact;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import cynodex.com.tools.R;
import cynodex.com.tools.Utils;
import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.widget.SideBar;

public class ContactSelectActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = "ContactSelectActivity";
    private static int LOADER_ID = 325;
    private ContactSortAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * The same LinkedList instance that the adapter sorts in place and displays, so ListView
     * positions index it directly; null until the first load finishes.
     */
    private LinkedList<ContactBean> beanDatas;
    private Button button;
    /**
     * Choice mode read from the intent; defaults to multi when the extra is absent.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initViews();
        // Must run after initViews, because onLoadFinished uses adapter and sortListView. If a
        // loader with this id already exists, LoaderManager re-delivers its cursor instead of
        // querying again.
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

    private void initViews() {
        adapter = new ContactSortAdapter(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        button = (Button) findViewById(R.id.bt_sure);
        button.setOnClickListener(this);
        // Stays disabled until a row with a mobile number is checked.
        button.setEnabled(false);

        findViewById(R.id.tv_title).setOnClickListener(this);

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter's char code is the section index; getPositionForSection returns -1
                // when no contact's sort letters start with it, and then the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.lv_contacts);
        mode = getIntent().getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_MULTI);
        // Any mode value other than VALUE_MODE_MULTI gives single choice.
        sortListView.setChoiceMode(mode == CynodexConst.VALUE_MODE_MULTI ?
                ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView has already toggled this row's checked state before onItemClick runs,
                // so the checks below see the new state.
                ContactBean bean = beanDatas.get(position);
                // A row whose number is not a mobile number is unchecked again so it cannot be
                // returned; in single mode that leaves nothing selected.
                if (!Utils.isMobilePone(bean.getPhone())) {
                    sortListView.setItemChecked(position, false);
                    if (mode != CynodexConst.VALUE_MODE_MULTI) {
                        button.setEnabled(false);
                    }
                } else {
                    // The button is reset and then re-enabled only if some row is still checked,
                    // because this click may have unchecked the last one.
                    if (button.isEnabled()) {
                        button.setEnabled(false);
                    }
                    if (mode == CynodexConst.VALUE_MODE_MULTI) {
                        SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                        // getCheckedItemPositions keeps unchecked rows as false entries, so the
                        // values are tested rather than the size.
                        for (int i = 0; i < ps.size(); i++) {
                            if (ps.valueAt(i)) {
                                button.setEnabled(true);
                                break;
                            }
                        }
                    } else {
                        if (sortListView.getCheckedItemPosition() != -1) {
                            button.setEnabled(true);
                        }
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
                // getItem returns null while the list is empty, e.g. when onScroll fires before
                // the first load.
                ContactBean item = (ContactBean) adapter.getItem(firstVisibleItem);
                if (item != null) {
                    sideBar.setCurrent(item.getSortLetters());
                }
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Phone data rows, so a contact with several numbers yields several rows.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; //联系人的Uri
        String[] projects = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, //联系人id
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, //联系人姓名
                ContactsContract.CommonDataKinds.Phone.NUMBER, //联系人号码
        };
        // No selection or sort order; every phone row is loaded and ordering comes from the
        // adapter's sort.
        return new CursorLoader(this, uri, projects, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only warns: an empty cursor still goes on to show an empty list.
        checkData(data);
        if (data == null) {
            return;
        }
        beanDatas = new LinkedList<>();
        while (data.moveToNext()) {

            //获取联系人姓名
            String name = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            //获取联系人手机号码
            String phone = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            ContactBean contactBean = new ContactBean();
            contactBean.setName(name);

            // The normalized number is what getPositionByPhone compares at the pre-check below, so
            // a preselected contact is matched only if its phone is in the same form.
            phone = Utils.pickPhone(phone);
            contactBean.setPhone(phone);
            beanDatas.add(contactBean);
        }
        // Rewinds the cursor so that a re-delivered cursor is read again from its first row.
        data.moveToPosition(-1);
        // Sorts beanDatas in place and keeps the same instance, which keeps beanDatas aligned with
        // row positions.
        adapter.updateListView(beanDatas);
        sortListView.setAdapter(adapter);

        // setItemChecked does not fire onItemClick, so these pre-checked rows leave the confirm
        // button's state unchanged; a phone with no matching row is skipped.
        if (getIntent().getParcelableArrayListExtra("data") != null) {
            ArrayList<ContactBean> defaultChecked = getIntent().getParcelableArrayListExtra("data");
            for (ContactBean contact : defaultChecked) {
                int index = adapter.getPositionByPhone(contact.getPhone());
                if (index != -1) {
                    sortListView.setItemChecked(index, true);
                }
            }
        }
    }

    private void checkData(Cursor data) {
        if (data == null || data.getCount() == 0) {
            Toast.makeText(this, "读取不到您的通讯录,请在\"设置\"或\"安全软件\"中检查应用权限", Toast.LENGTH_LONG).show();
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
            if (adapter == null) {
                return;
            }
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            if (mode == CynodexConst.VALUE_MODE_SINGLE) {
                int position = sortListView.getCheckedItemPosition();
                // In single mode the result is one Parcelable; in multi mode it is an ArrayList,
                // so the caller must read "data" according to the mode it requested.
                bundle.putParcelable("data", beanDatas.get(position));
            } else {
                SparseBooleanArray ps = sortListView.getCheckedItemPositions();
                ArrayList<ContactBean> results = new ArrayList<>();
                // Collects rows whose value is true, in ascending position order.
                for (int i = 0; i < ps.size(); i++) {
                    if (ps.valueAt(i)) {
                        ContactBean bean = beanDatas.get(ps.keyAt(i));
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

    private final int REQUEST_SEARCH = 0x10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
