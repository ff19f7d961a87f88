/*
 * Lets the user build and submit a comma-separated list of admission or discharge diagnoses for a
 * medical note, or only view one when the "sub" extra is set. Typing in the search box posts a
 * delayed message to the handler, which runs a remote disease search and feeds the suggestions
 * into the auto-complete drop-down. Entries added from the search box, or edited through the edit
 * dialog, live in editAdapter. Commit joins them, sends the result to the server, mirrors it into
 * the local MedicalNoteModel rows and returns it to the caller. Back navigation in edit mode
 * passes through a confirmation dialog that sets the exit flag.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.EditBeanAdapter;
import com.zensara.xkm.adapter.LabelShowAdapter;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.LabelShowEntity;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.presenter.OnMedicalNoteSavedListener;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.DiseaseListVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.adapter.MathArrayAdapter;

/**
 * 入院诊断选择界面
 */
public class DiseaseListActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        NormalEditDialog.OnEditCommitListener, TextWatcher, NormalNoteDialog.OnCommitListener,
        OnMedicalNoteSavedListener {
    private static final String TAG = DiseaseListActivity.class.getSimpleName();

    /**
     * Add button, enabled only while the search box holds text.
     */
    private View addView;
    private AutoCompleteTextView etSearch;
    private ListView listView;
    /**
     * Holds the diagnosis entries shown in the list. It is read on commit and changed by add and
     * edit; in read-only mode without "data" it stays null.
     */
    private EditBeanAdapter editAdapter;
    /**
     * Suggestion adapter for the auto-complete box, created on the first search result and
     * refilled on later ones.
     */
    private MathArrayAdapter<String> matchAdapter;
    private NormalEditDialog editDialog;
    private CancelDialog cancelDialog;
    /**
     * Only the in-flight disease search is kept here, so a newer search or onDestroy can cancel
     * it; the update request in callEditNetwordk uses its own local variable.
     */
    private Call<DiseaseListVo> call;
    /**
     * A search is scheduled only while this is true; clearing the search box sets it back to true.
     */
    private boolean first = true;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries the current search text. Any earlier search still running is
            // cancelled first, so only the newest query's results reach the drop-down.
            if (msg.what == 1) {
                String disease = (String) msg.obj;
                if (call != null) {
                    call.cancel();
                }
                call = getWebService().searchDisease(disease);
                call.enqueue(new retrofit.Callback<DiseaseListVo>() {
                    @Override
                    public void onResponse(Response<DiseaseListVo> response, Retrofit retrofit) {
                        DiseaseListVo body = response.body();
                        // Suggestions are shown only for HTTP 200 with a body whose response
                        // message is "1". Any other outcome, and any failure, leaves the drop-down
                        // unchanged.
                        if (response.code() == 200 && body != null) {
                            if ("1".equals(body.getResponseMsg())) {
                                setDatas(body.getDisease());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_list);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        final TextView tvHint = (TextView) findViewById(R.id.tv_hint);
        tvTitle.setOnClickListener(this);

        View cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        final View commitView = findViewById(R.id.tv_commit);
        final View searchView = findViewById(R.id.rl_anchor);
        commitView.setOnClickListener(this);

        addView = findViewById(R.id.tv_add);
        addView.setOnClickListener(this);
        addView.setEnabled(false);

        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        int dip2px = DisplayUtil.dip2px(this, 240);
        etSearch.setDropDownHeight(dip2px);
        etSearch.setThreshold(1);
        listView = (ListView) findViewById(R.id.lv_list);

        // "sub" selects read-only mode, "type" picks admission (0) or discharge (1) wording, and
        // "data" is the existing comma-separated diagnosis string.
        boolean sub = getIntent().getBooleanExtra("sub", false);
        int type = getIntent().getIntExtra("type", 0);//类型 0入院类型 1出院类型
        String disease = getIntent().getStringExtra("data");
        if (!sub) {
            if (type == 0) {
                tvTitle.setText("编辑入院诊断");
            } else {
                tvTitle.setText("编辑出院诊断");
            }
            if (!TextUtils.isEmpty(disease)) {
                editAdapter = new EditBeanAdapter(this, getDiseaseList(disease));
            } else {
                editAdapter = new EditBeanAdapter(this);
            }
            listView.setAdapter(editAdapter);
        } else {
            // Read-only mode hides commit and search, so the list can only be viewed.
            commitView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            String name = getIntent().getStringExtra("name");
            if (type == 0) {
                tvTitle.setText((name == null ? "" : name + "的") + "入院诊断");
            } else {
                tvTitle.setText((name == null ? "" : name + "的") + "出院诊断");
            }

            // Without "data", or with an empty one, read-only mode sets no adapter; the list
            // stays empty under the centred hint.
            if (!TextUtils.isEmpty(disease)) {
                tvHint.setVisibility(View.GONE);
                editAdapter = new EditBeanAdapter(this, getDiseaseList(disease));
                // The ignore-icon flag is set only in read-only mode, on the adapter that displays
                // the existing entries.
                editAdapter.setIgnoreIcon(true);
                listView.setAdapter(editAdapter);
            } else {
                tvHint.setText("您的下属还没有为" + name + "记录过诊断类型");
                tvHint.setGravity(Gravity.CENTER);
            }
        }
        // Tapping an entry opens the edit dialog for that position, but only outside read-only
        // mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean sub = getIntent().getBooleanExtra("sub", false);
                if (!sub) {
                    String item = editAdapter.getListItem(position);
                    showEditDialog(position, item);
                }
            }
        });
    }

    /**
     * Splits on commas in order, so "A,B" becomes [A, B]. String.split keeps inner empty pieces
     * but drops trailing ones: "A,,B" gives [A, , B], while "A,B," gives [A, B].
     */
    private ArrayList<String> getDiseaseList(String disease) {
        String[] arr = disease.split(",");
        ArrayList<String> list = new ArrayList<>(arr.length);
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        LogUtil.i(TAG, "getDiseaseList: " + list.toString());
        return list;
    }

    /**
     * The dialog is created once and reused. The list position is passed to it as a string, and
     * onEditCommited turns the EditText tag back into a position with Integer.parseInt.
     */
    private void showEditDialog(int id, String title) {
        if (editDialog == null) {
            editDialog = new NormalEditDialog(this);
            editDialog.setOnEditCommitListener(this);
        }
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            editDialog.show(id + "", "编辑入院诊断", title, "请输入入院诊断类型");
        } else {
            editDialog.show(id + "", "编辑出院诊断", title, "请输入出院诊断类型");
        }
    }

    /**
     * The first result creates the adapter and attaches it to the search box. Later results clear
     * and refill the same adapter, and the drop-down is then forced open.
     */
    private void setDatas(List<String> datas) {
        if (matchAdapter == null) {
            matchAdapter = new MathArrayAdapter<String>(this, R.layout.item_mathes, datas) {

                @Override
                protected boolean isFilterCondition(String item, String constraint) {
                    /**
                     * 重写这个方法,自己决定什么情况下才可以启动自动筛选过滤
                     */
                    return item.toLowerCase().contains(constraint) || item.toUpperCase().contains(constraint);
                }

                @Override
                protected String stringifyItem(String item) {
                    return item;
                }
            };
            etSearch.setAdapter(matchAdapter);
        } else {
            matchAdapter.clear();
            matchAdapter.addAll(datas);
        }
        etSearch.showDropDown();
    }

    /**
     * Set when the cancel dialog is confirmed, so the next onBackPressed leaves instead of asking
     * again.
     */
    boolean exit;

    @Override
    public void onBackPressed() {
        boolean sub = getIntent().getBooleanExtra("sub", false);
        // Read-only mode leaves at once. Edit mode asks for confirmation until exit is set.
        if (sub) {
            super.onBackPressed();
        } else {
            if (exit) {
                super.onBackPressed();
            } else {
                showCancelDialog();
            }
        }
    }

    private void hideInputMethod() {
        //隐藏键盘
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                im.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Entries are joined with commas, the reverse of getDiseaseList, so [A, B] is sent as
            // "A,B". An empty list is sent as "" only when the "edit" extra is true, which clears
            // the stored value; otherwise the user is prompted to enter a diagnosis.
            case R.id.tv_commit:
                List<String> list = editAdapter.getList();
                boolean edit = getIntent().getBooleanExtra("edit", false);
                if (list == null || list.isEmpty()) {
                    if (edit) {
                        callEditNetwordk("");
                    } else {
                        ToastUtils.toast(this, "请输入诊断类型...");
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        String text = list.get(i);
                        if (i != 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(text);
                    }
                    callEditNetwordk(stringBuilder.toString());
                }
                break;
            case R.id.tv_add:
                // Adding an entry clears the search box. The resulting empty-text callback
                // disables the add button again and sets first back to true.
                String item = etSearch.getText().toString();
                if (!TextUtils.isEmpty(item)) {
                    editAdapter.add(item);
                    etSearch.setText("");
                }
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(this);
        }
        cancelDialog.show("cancel");
    }

    @Override
    public void onEditCommited(EditText view, CharSequence content) {
        // The EditText tag is parsed as the list position being edited.
        int pos = Integer.parseInt(view.getTag().toString());
        editAdapter.update(pos, content.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The add button tracks whether the search box holds any text.
        if (s.length() > 0) {
            addView.setEnabled(true);
        } else {
            first = true;
            addView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change with text cancels the pending search message and reschedules it 50 ms later.
        // Typing "a" then "ab" within that window sends only "ab".
        if (s.length() >= 1 && first) {
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1, s.toString());
            handler.sendMessageDelayed(msg, 50);
        } else if (s.length() == 0) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onCommited(Object tag) {
        // Confirmation from the cancel dialog re-enters onBackPressed with exit set, so the
        // activity actually closes.
        exit = true;
        onBackPressed();
    }

    /**
     * The request targets the note named by the "note" extra and sets field "ins" for type 0 or
     * "out" otherwise to content. If the server does not answer "1", nothing happens and the
     * screen stays open.
     */
    private void callEditNetwordk(final String content) {
        UpdateEntity entity = new UpdateEntity();
        final String noteId = getIntent().getStringExtra("note");
        entity.setId(noteId);
        final int type = getIntent().getIntExtra("type", 0);//类型 0入院类型 1出院类型
        entity.setParam(type == 0 ? "ins" : "out");
        entity.setValue(content);

        LogUtil.i(TAG, "request: " + JSONUtil.toJson(entity));

        Call<BaseVo> call = getWebService().updateSingleParam(entity);
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {

                    int type = getIntent().getIntExtra("type", 0);//类型 0入院类型 1出院类型
                    // Every local row with this note_id gets the same new value inside one
                    // transaction. If an exception occurs, the transaction ends without being
                    // marked successful, but the toast and result below still run.
                    try {
                        ActiveAndroid.beginTransaction();
                        List<MedicalNoteModel> list = new Select().from(MedicalNoteModel.class)
                                .where("note_id = ?", noteId).execute();
                        LogUtil.i(TAG, "save: " + JSONUtil.toJson(list));
                        for (MedicalNoteModel noteModel : list) {
                            if (type == 0) {
                                noteModel.setIns(content);
                            } else {
                                noteModel.setOut(content);
                            }
                            noteModel.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }

                    ToastUtils.toast(DiseaseListActivity.this, "编辑成功...");
                    handleResult(content);
                }

            }
        });
    }

    @Override
    public void onMedicalNoteSaved(String tag, MedicalNoteModel noteModel) {
    }

    /**
     * Returns the committed string to the caller as the "data" extra with RESULT_OK, then closes.
     */
    private void handleResult(String content) {
        Intent data = new Intent();
        data.putExtra("data", content);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden while the window still exists, before super.onDestroy. Pending
        // search messages and any running search are then dropped so no callback reaches the
        // released views.
        hideInputMethod();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        handler = null;

        listView.setAdapter(null);
        listView = null;
    }

    /**
     * Builds label rows from the locally stored notes of one patient that were written by doctors
     * other than the signed-in user. Expects params[0] as the patient id and params[1] as the type
     * (0 or 1) in text form.
     */
    private class DiseaseTask extends AsyncTask<String, Void, List<LabelShowEntity>> {

        @Override
        protected List<LabelShowEntity> doInBackground(String... params) {
            String patient = params[0];
            int type = Integer.parseInt(params[1]);
            String userId = SharedPrefenceUtil.getString("userId", null);
            List<LabelShowEntity> list = new ArrayList<>();

            try {
                ActiveAndroid.beginTransaction();
                // Reads and the row-building loop share one transaction. If an exception occurs,
                // the entries collected so far are still returned.
                List<MedicalNoteModel> noteModels = new Select()
                        .from(MedicalNoteModel.class)
                        .where("doctor_id <> ? and patient_id = ?", userId, patient)
                        .execute();
                if (noteModels != null) {
                    for (MedicalNoteModel noteModel : noteModels) {
                        if (type == 0) {
                            String ins = noteModel.getIns();
                            if (ins != null) {
                                String[] extra = ins.split(",");
                                // Each comma-separated diagnosis becomes one row labelled with its
                                // note's doctor, and only the first piece of each note is flagged.
                                // A note with ins "A,B" by doctor X yields A (flagged) and B, both
                                // labelled "医生: X".
                                for (int i = 0, len = extra.length; i < len; i++) {
                                    String show = extra[i];
                                    LabelShowEntity showEntity = new LabelShowEntity();
                                    if (i == 0) {
                                        showEntity.setFirset(true);
                                    }
                                    showEntity.setShowName(show);
                                    showEntity.setLabelName("医生: " + noteModel.getDoctorName());
                                    list.add(showEntity);
                                }
                            }
                        } else {
                            String out = noteModel.getOut();
                            if (out != null) {
                                String[] extra = out.split(",");
                                for (int i = 0, len = extra.length; i < len; i++) {
                                    String show = extra[i];
                                    LabelShowEntity showEntity = new LabelShowEntity();
                                    if (i == 0) {
                                        showEntity.setFirset(true);
                                    }
                                    showEntity.setShowName(show);
                                    showEntity.setLabelName("医生: " + noteModel.getDoctorName());
                                    list.add(showEntity);
                                }
                            }
                        }
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<LabelShowEntity> labelShowEntities) {
            super.onPostExecute(labelShowEntities);
            // The result replaces whatever adapter the list had, including editAdapter.
            LabelShowAdapter adapter = new LabelShowAdapter(DiseaseListActivity.this, labelShowEntities);
            listView.setAdapter(adapter);
        }
    }
}
