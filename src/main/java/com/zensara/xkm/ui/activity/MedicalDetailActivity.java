/*
 * Shows one patient's medical memo: a header with the admission and discharge diagnoses, and an
 * expandable list of memo items, both read from the local database through cursor loader 1
 * (header) and loader 3 (items). Loader 3 normally pages items 20 at a time. After a month is
 * picked in the date dialog, it instead returns that whole month. Pull-to-refresh resets the page
 * to 0 and load-more advances it. Diagnosis edits come back through onActivityResult, and a
 * content-change notification reruns both loaders. The "sub" intent extra switches queries to this
 * patient's records from other doctors and disables opening or deleting items here.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MedicalDetailAdapter;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.fragment.ContextMenuDelete;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import floatingactionbutton.FloatingActionMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Call;

public class MedicalDetailActivity extends XkmBasicTemplateActivity implements View.OnClickListener, MedicalDetailAdapter.OnExpandClickListener, LoaderManager.LoaderCallbacks<Cursor>, OnNotifyCallListener {

    private static final String TAG = MedicalDetailActivity.class.getSimpleName();
    private ExpandableListView listView;
    private MedicalDetailAdapter detailAdapter;
    private TextView tvDate, tvIn, tvOut;
    private SimpleDateFormat dateFormat;
    private DateTimeDialog dateTimeDialog;
    /**
     * Memo id, read from saved state or the intent in onCreate, and copied into loader args and
     * into the intents for child screens.
     */
    String noteId;
    private String patientId;
    /**
     * Kept only so initLoader and the month filter can choose between initLoader on first use and
     * restartLoader afterwards.
     */
    private Loader<Cursor> subLoader, mainLoader;
    private ContextMenuDelete menuDelete;
    //group position of the item the delete menu currently acts on
    private int deletePosition;
    private View footerView,chooseView;
    /**
     * Zero-based page index for loader 3: onCreateLoader turns it into an offset of page * 20, and
     * onLoadFinished replaces the list when it is 0 and appends otherwise.
     */
    private int page;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Set true once the month picker is opened and not reset anywhere here; after that, every item
     * load shows the date label.
     */
    private boolean showChooseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_choose).setOnClickListener(this);

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        // Both callbacks build args without "timeLimit", so a refresh or load-more always runs the
        // unfiltered, paged item query, dropping any month filter.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The spinner is closed at once rather than when the load ends; restarting loader
                // 3 with page 0 makes onLoadFinished replace the list.
                refreshLayout.finishRefresh();
                page = 0;
                refreshLayout.setLoadMore(true);
                Bundle args = new Bundle();
                args.putString("noteid", noteId);
                args.putString("patientId", patientId);
                getSupportLoaderManager().restartLoader(3, args, MedicalDetailActivity.this);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // page is incremented before the restart because onCreateLoader reads the field,
                // e.g. page 2 gives "limit 20 offset 40"; onLoadFinished then appends and calls
                // finishRefreshLoadMore.
                page++;
                Bundle args = new Bundle();
                args.putString("noteid", noteId);
                args.putString("patientId", patientId);
                getSupportLoaderManager().restartLoader(3, args, MedicalDetailActivity.this);
            }
        });
        refreshLayout.setLoadMore(true);

        FloatingActionMenu actionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        actionMenu.setIconAnimated(false);
        actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-memo screen for this patient.
                Intent intent = new Intent(MedicalDetailActivity.this, NewMedicalNoteActivity.class);
                intent.putExtra("patient", patientId);
                startActivity(intent);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        String name = getIntent().getStringExtra("name");
        if (name != null)
            tvTitle.setText("关于" + name + "的病情备忘");
        // The list and adapter are set up before the ids are read; data arrives later from the
        // loaders.
        initListView();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Saved state takes priority over the intent so the ids survive recreation of the
        // activity.
        if (savedInstanceState != null) {
            noteId = savedInstanceState.getString("note");
            patientId = savedInstanceState.getString("patient");
        } else {
            noteId = getIntent().getStringExtra("note");
            patientId = getIntent().getStringExtra("patient");
        }
        LogUtil.i(TAG, "onCreate: " + patientId + ", " + noteId + ", " + name);

        // Must run after noteId and patientId are set, since the loader args copy them now; the
        // change-listener registration is undone in onDestroy.
        initLoader();
        ContentChangeManager.getInstance().addContentChangeResolver(this);
    }

    /**
     * Resets paging and load-more, then starts loader 1 for the header and loader 3 for the first
     * item page. On a repeat call, such as from onNotifyCall, restartLoader drops the previous
     * cursor and reruns the query, whereas initLoader would reuse an existing result.
     */
    private void initLoader() {
        page = 0;
        refreshLayout.setLoadMore(true);
        Bundle args = new Bundle();
        args.putString("noteid", noteId);
        args.putString("patientId", patientId);
        //依次请求病历备忘数据
        if (subLoader == null)
            subLoader = getSupportLoaderManager().initLoader(1, args, this);
        else
            subLoader = getSupportLoaderManager().restartLoader(1, args, this);
        if (mainLoader == null)
            mainLoader = getSupportLoaderManager().initLoader(3, args, this);
        else
            mainLoader = getSupportLoaderManager().restartLoader(3, args, this);
    }

    /**
     * The header carries the month-filter row, date label and diagnosis fields; the footer is a
     * hint view shown by onLoadFinished only when there are more than three groups.
     */
    private void initListView() {
        listView = (ExpandableListView) findViewById(R.id.lv_list);
        View headerView = getLayoutInflater().inflate(R.layout.header_medical_detail, null);
        chooseView = headerView.findViewById(R.id.rl_choose);
        headerView.findViewById(R.id.tv_note).setOnClickListener(this);
        headerView.findViewById(R.id.ll_in).setOnClickListener(this);
        headerView.findViewById(R.id.ll_out).setOnClickListener(this);
        tvDate = (TextView) headerView.findViewById(R.id.tv_date);
        tvIn = (TextView) headerView.findViewById(R.id.tv_in_content);
        tvOut = (TextView) headerView.findViewById(R.id.tv_out_content);
        footerView = getLayoutInflater().inflate(R.layout.footer_hint_view, null);

        // Both are added as non-selectable and before setAdapter, which older ListView versions
        // require; their child views get their own click listeners above.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        detailAdapter = new MedicalDetailAdapter(this);
        // Defaults to true when the extra is absent.
        boolean mine = getIntent().getBooleanExtra("mine", true);
        detailAdapter.setMine(mine);
        listView.setAdapter(detailAdapter);
        detailAdapter.setOnExpandClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentChangeManager.getInstance().removeContentChangeResolver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_note:
                boolean sub3 = getIntent().getBooleanExtra("sub", false);
                Intent intent = new Intent();
                intent.setClass(this, MediPatientInfoActivity.class);
                intent.putExtra("sub", sub3);
                intent.putExtra("note", noteId);
                intent.putExtra("data", patientId);
                // Request code 22 has no branch in onActivityResult, so nothing here reacts to
                // that screen's result.
                startActivityForResult(intent, 22);
                break;
            case R.id.iv_choose://选择病情备忘日期
                showChooseTime = true;
                // The dialog and its listener are created once and reused. On confirm, the
                // dialog's title text becomes timeLimit, which onCreateLoader parses as "yyyy-MM".
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String titleText = dateTimeDialog.getTitleText().toString();
                            tvDate.setVisibility(View.VISIBLE);
                            tvDate.setText(titleText);
                            LogUtil.i(TAG, "筛选日期, start task....");
                            page = 0;
                            // Load-more is turned off because the month query has no limit or
                            // offset and returns the whole month at once; page 0 makes the result
                            // replace the list.
                            refreshLayout.setLoadMore(false);
                            // patientId is not put in these args because onCreateLoader reads the
                            // field directly for the sub query.
                            Bundle args = new Bundle();
                            args.putString("noteid", noteId);
                            args.putString("timeLimit", titleText);
                            if (mainLoader == null)
                                mainLoader = getSupportLoaderManager().initLoader(3, args, MedicalDetailActivity.this);
                            else
                                mainLoader = getSupportLoaderManager().restartLoader(3, args, MedicalDetailActivity.this);
                        }
                    });
                    dateTimeDialog.setDayViewShown(false);
                    dateTimeDialog.setTimeVisibility(View.GONE);
                    dateTimeDialog.setTitleText("按月查看");
                }
                dateTimeDialog.show();
                break;
            // Opens the disease list in admission mode (type 0) with request code 1. The current
            // header text is sent as data with edit=true only when non-empty; the returned text is
            // written to tvIn in onActivityResult.
            case R.id.ll_in://入院
                boolean sub = getIntent().getBooleanExtra("sub", false);
                Intent inIntent = new Intent();
                inIntent.setClass(this, DiseaseListActivity.class);
                inIntent.putExtra("type", 0);
                inIntent.putExtra("sub", sub);
                String name = getIntent().getStringExtra("name");
                if (name != null)
                    inIntent.putExtra("name", name);
                inIntent.putExtra("patient", patientId);
                inIntent.putExtra("note", noteId);
                String inDisease = tvIn.getText().toString();
                if (!TextUtils.isEmpty(inDisease)) {
                    inIntent.putExtra("data", inDisease);
                    inIntent.putExtra("edit", true);
                }
                startActivityForResult(inIntent, 1);
                break;
            // Same flow for discharge: type 1, request code 2, result shown in tvOut.
            case R.id.ll_out://出院
                boolean sub2 = getIntent().getBooleanExtra("sub", false);
                Intent outIntent = new Intent();
                outIntent.setClass(this, DiseaseListActivity.class);
                outIntent.putExtra("sub", sub2);
                outIntent.putExtra("type", 1);
                String mName = getIntent().getStringExtra("name");
                if (mName != null)
                    outIntent.putExtra("name", mName);
                outIntent.putExtra("patient", patientId);
                outIntent.putExtra("note", noteId);
                String outDisease = tvOut.getText().toString();
                if (!TextUtils.isEmpty(outDisease)) {
                    outIntent.putExtra("data", outDisease);
                    outIntent.putExtra("edit", true);
                }
                startActivityForResult(outIntent, 2);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are persisted so onCreate and onRestoreInstanceState can rebuild the queries
        // after recreation.
        outState.putString("patient", patientId);
        outState.putString("note", noteId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, when the loaders have already started with the same restored
        // values.
        super.onRestoreInstanceState(savedInstanceState);
        patientId = savedInstanceState.getString("patient");
        noteId = savedInstanceState.getString("note");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the header text changes here; the database copy is shown again only when loader 1
        // reruns.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String content = data.getStringExtra("data");
            tvIn.setText(content);
        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            String content = data.getStringExtra("data");
            tvOut.setText(content);
        }
    }

    @Override
    public void onContentClick(int groupPosition, int childPosition) {
        boolean sub = getIntent().getBooleanExtra("sub", false);
        if (!sub) {
            MedicalItemModel item = (MedicalItemModel) detailAdapter.getGroup(groupPosition);
            LogUtil.i(TAG, "item longID: " + item.getId());
            if (item != null) {//打开历史病情备忘编辑界面
                Intent intent = new Intent(this, NewMedicalNoteActivity.class);
                intent.putExtra("data", item);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTitleLongClick(final int groupPosition) {
        boolean sub = getIntent().getBooleanExtra("sub", false);
        if (!sub) {
            deletePosition = groupPosition;
            if (menuDelete == null) {
                menuDelete = new ContextMenuDelete(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDelete.dimiss();
                        // Copied to a final local so the network callback removes the row chosen
                        // at click time even if another long-click changes deletePosition
                        // meanwhile.
                        final int position = deletePosition;
                        final MedicalItemModel item = (MedicalItemModel) detailAdapter.getGroup(position);
                        if (item != null) {
                            // The server delete comes first; the adapter row and the local row
                            // change only when the response message is "1".
                            Call<BaseVo> call = getWebService().deleteMedicalItem(item.getItemId());
                            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                                @Override
                                public void onResponse(BaseVo body) {
                                    if ("1".equals(body.getResponseMsg())) {//更新ui和数据库
                                        detailAdapter.remove(position);
                                        // The local row is matched by note id and item id. Any
                                        // exception is printed, and endTransaction in finally then
                                        // ends the transaction without marking it successful, so
                                        // the delete is rolled back while the adapter row stays
                                        // removed.
                                        try {
                                            ActiveAndroid.beginTransaction();
                                            MedicalItemModel model = new Select().from(MedicalItemModel.class)
                                                    .where("note_id = ? and item_id = ?", noteId, item.getItemId())
                                                    .executeSingle();
                                            model.delete();
                                            ActiveAndroid.setTransactionSuccessful();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            ActiveAndroid.endTransaction();
                                        }
                                        ToastUtils.toast(MedicalDetailActivity.this, "删除病情备忘成功...");
                                    } else
                                        ToastUtils.toast(MedicalDetailActivity.this, "删除病情备忘失败...");
                                }
                            });
                        }
                    }
                });
            }
            menuDelete.show();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean sub = getIntent().getBooleanExtra("sub", false);
        String userId = SharedPrefenceUtil.getString("userId", null);
        CursorLoader loader = null;
        Uri uri;
        if (id == 1) {
            try {
                uri = ContentProvider.createUri(MedicalNoteModel.class, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
                uri = Uri.EMPTY;
            }

            String noteId = args.getString("noteid");
            if (sub) {
                // In sub mode, group_concat(distinct ...) folds the diagnoses from all of this
                // patient's memos by other doctors into one row. For example, memos with "A" and
                // "B" give "A,B", using SQLite's default comma separator.
                String[] projection = new String[]{"group_concat(distinct in_disease) as in_disease",
                        "group_concat(distinct out_disease) as out_disease"};
                loader = new CursorLoader(this, uri, projection, "doctor_id <> ? and patient_id = ?",
                        new String[]{userId, patientId}, null);
            } else {
                String[] projection = new String[]{"in_disease", "out_disease"};
                loader = new CursorLoader(this, uri, projection, "note_id = ?",
                        new String[]{noteId}, null);
            }
        } else if (id == 3) {
            // Admission and discharge diagnosis items are left out of the list because the header
            // shows them.
            String inType = "入院诊断";
            String outType = "出院诊断";
            try {
                uri = ContentProvider.createUri(MedicalItemModel.class, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
                uri = Uri.EMPTY;
            }

            String noteId = args.getString("noteid");
            String timeLimit = args.getString("timeLimit");
            // Without a month filter, paging rides on the sort-order string, which ends in the SQL
            // ORDER BY clause, e.g. page 1 appends "limit 20 offset 20".
            if (TextUtils.isEmpty(timeLimit)) {
                if (sub) {
                    loader = new CursorLoader(this, uri, null, "patient_id = ? and doctor_id <> ? and type not in(?, ?)",
                            new String[]{patientId, userId, inType, outType}, "time desc, one_day_order desc limit 20 offset " + page * 20);
                } else {
                    loader = new CursorLoader(this, uri, null, "note_id = ? and type not in(?, ?)",
                            new String[]{noteId, inType, outType}, "time desc, one_day_order desc limit 20 offset " + page * 20);

                }
            } else {
                // The month range runs from timeLimit up to but not including the next month,
                // formatted the same way, e.g. "yyyy-12" gives the following year's "-01". If
                // parsing fails, the upper bound comes from the current month while the lower
                // bound stays the raw timeLimit text.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
                Date date;
                try {
                    date = sf.parse(timeLimit);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                    LogUtil.i(TAG, "search params: ParseException");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.add(Calendar.MONTH, 1);
                String after = sf.format(calendar.getTime());
                LogUtil.i(TAG, "search params: " + timeLimit + ":" + date.getTime() + "--" + after);
                if (sub) {
                    loader = new CursorLoader(this, uri, null, "patient_id = ? and doctor_id <> ? " +
                            " and time >= ? and time< ? and type not in(?, ?)", new String[]{patientId, userId, timeLimit + "", after + ""
                            , inType, outType}, "time desc, one_day_order desc");
                } else {
                    loader = new CursorLoader(this, uri, null, "note_id = ? and time >= ? and time< ? and type not in(?, ?)",
                            new String[]{noteId, timeLimit + "", after + ""
                                    , inType, outType}, "time desc, one_day_order desc");
                }
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                if (data.moveToFirst()) {
                    String inDisease = data.getString(data.getColumnIndex("in_disease"));
                    String outDisease = data.getString(data.getColumnIndex("out_disease"));
                    tvIn.setText(inDisease);
                    tvOut.setText(outDisease);
                }
                break;
            case 3:
                // Called on every item load so a pending load-more spinner stops whatever the
                // result.
                refreshLayout.finishRefreshLoadMore();
                if (data != null) {
                    List<MedicalItemModel> list = new ArrayList<>(data.getCount());
                    // moveToNext from the before-first position visits every row. Five columns are
                    // copied into new models, so the adapter holds no reference to the
                    // loader-owned cursor.
                    while (data.moveToNext()) {
                        MedicalItemModel itemModel = new MedicalItemModel();
                        itemModel.setType(data.getString(data.getColumnIndex("type")));
                        itemModel.setItemId(data.getString(data.getColumnIndex("item_id")));
                        itemModel.setContent(data.getString(data.getColumnIndex("content")));
                        itemModel.setNoteId(data.getString(data.getColumnIndex("note_id")));
                        itemModel.setTime(data.getString(data.getColumnIndex("time")));
                        list.add(itemModel);
                    }
                    // An empty later page appends nothing, while an empty page 0 clears the list.
                    if (page == 0)
                        detailAdapter.replace(list);
                    else
                        detailAdapter.append(list);

                    // The first group is expanded and the filter row shown only when items exist.
                    // The footer appears only above three groups, e.g. four groups show it and
                    // three hide it.
                    int count = detailAdapter.getGroupCount();
                    if (count > 0) {
                        listView.expandGroup(0, true);
                        chooseView.setVisibility(View.VISIBLE);
                        if (showChooseTime)
                            tvDate.setVisibility(View.VISIBLE);
                        else
                            tvDate.setVisibility(View.GONE);
                        if (count > 3)
                            footerView.setVisibility(View.VISIBLE);
                        else
                            footerView.setVisibility(View.GONE);
                        LogUtil.i(TAG, "查询任务完成, update");
                    } else {
                        chooseView.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        LogUtil.i(TAG, "查询任务完成, 结果为空");
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onNotifyCall(String tag) {
        if ("xkm_medical_note_change".equals(tag)) {
            initLoader();
        }
    }
}
