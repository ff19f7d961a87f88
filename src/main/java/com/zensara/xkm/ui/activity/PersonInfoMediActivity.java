/*
 * Edits the personal details of one medical note. The MedicalNoteModel passed in the "data" extra
 * fills the form, two date dialogs set the birth and admission dates, and commit sends the changes
 * to the server. Only after the server answers "1" is the matching local row updated and the
 * edited model returned to the caller with RESULT_OK. Leaving by the cancel button or by back goes
 * through a confirmation dialog, whose commit sets the exit flag so the next onBackPressed really
 * finishes.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Call;

public class PersonInfoMediActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NormalNoteDialog.OnCommitListener {
    private static final String TAG = PersonInfoMediActivity.class.getSimpleName();
    private TextView tvTime;
    private DateTimeDialog dateTimeDialog;
    /**
     * Parses and formats admission dates as yyyy-MM-dd; commit expects the same pattern from the
     * admission dialog's text.
     */
    private SimpleDateFormat simpleDateFormat;
    private DateTimeDialog ageDateTimeDialog;
    private TextView tvAge;
    private EditText etId;
    private CheckBox cbSex;
    private EditText etNote;
    private CancelDialog cancelDialog;
    /**
     * Set only by the cancel dialog's confirm; while it is false, onBackPressed shows the dialog
     * instead of leaving.
     */
    boolean exit;
    /**
     * The note being edited. It must be present in the intent, because onCreate reads it without a
     * null check.
     */
    private MedicalNoteModel noteModel;
    /**
     * Age value as stored on the model, kept here until commit so that a birth date chosen in the
     * dialog is not written to the model before then.
     */
    private long ageInMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tvName = (TextView) findViewById(R.id.tv_title);
        tvAge = (TextView) findViewById(R.id.tv_age);
        etId = (EditText) findViewById(R.id.et_id);
        etNote = (EditText) findViewById(R.id.et_note);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAge.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        cbSex = (CheckBox) findViewById(R.id.cb_select);
        //获取intent传递进来的MedicalNoteModel对象 并且对各个界面控件进行赋值显示
        noteModel = (MedicalNoteModel) getIntent().getSerializableExtra("data");
        tvName.setText(noteModel.getName());
        String age = DateUtil.getAgeShow(noteModel.getAge());
        ageInMillis = noteModel.getAge();
        // When the display helper gives an empty string, the age view keeps its layout text.
        if (!TextUtils.isEmpty(age)) {
            tvAge.setText(age);
        }
        etId.setText(noteModel.getHosid());
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long intime = noteModel.getIntime();
        // 0 means no admission date, so the view keeps its layout text.
        if (intime != 0) {
            tvTime.setText(simpleDateFormat.format(new Date(intime)));
        }
        String sex = noteModel.getSex();
        if (!TextUtils.isEmpty(sex)) {
            // The checkbox stands for male and is checked when sex is "男"; an empty value leaves
            // the box as laid out, and commit writes back "男" or "女".
            cbSex.setChecked(sex.equals("男"));
        }
        if (!TextUtils.isEmpty(noteModel.getNote())) {
            etNote.setText(noteModel.getNote());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                String time = tvTime.getText().toString().trim();
                String id = etId.getText().toString().trim();
                String note = etNote.getText().toString().trim();
                // If the date text does not parse, for example when no admission date was ever
                // set, in stays 0, the same value onCreate treats as no date. setAge sits before
                // the parse so it still runs when parsing throws.
                long in = 0;
                try {
                    noteModel.setAge(ageInMillis);
                    in = simpleDateFormat.parse(time).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                noteModel.setIntime(in);
                noteModel.setHosid(id);
                noteModel.setNote(note);
                noteModel.setSex(cbSex.isChecked()?"男":"女");
                String json = JSONUtil.toJson(noteModel);
                LogUtil.i(TAG,json);
                // A JSON round trip copies the model's fields into the MedicalNote request type by
                // field name.
                MedicalNote medicalNote = JSONUtil.fromJson(json,MedicalNote.class);
                LogUtil.i(TAG,medicalNote.getHosid());
                Call<BaseVo> call = getWebService().updateMedicalNote(medicalNote);
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        // Any other reply leaves the form open, with nothing saved locally.
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(PersonInfoMediActivity.this,"修改 " + noteModel.getName() + " 个人信息成功...");
                            try {
                                // The local row is looked up by note_id and overwritten field by
                                // field from the edited model. If the lookup finds nothing or the
                                // save throws, the exception is caught before
                                // setTransactionSuccessful, so endTransaction in finally commits
                                // nothing; the result is still returned to the caller.
                                ActiveAndroid.beginTransaction();
                                MedicalNoteModel old = new Select().from(MedicalNoteModel.class).where("note_id = ?",noteModel.getNoteId()).executeSingle();
                                old.setIntime(noteModel.getIntime());
                                old.setSex(noteModel.getSex());
                                old.setAge(noteModel.getAge());
                                old.setHosid(noteModel.getHosid());
                                old.setName(noteModel.getName());
                                old.setNote(noteModel.getNote());
                                old.setIns(noteModel.getIns());
                                old.setOut(noteModel.getOut());
                                old.save();
                                ActiveAndroid.setTransactionSuccessful();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }finally {
                                ActiveAndroid.endTransaction();
                            }
                            Intent data = new Intent();
                            data.putExtra("data",noteModel);
                            setResult(RESULT_OK,data);
                            finish();
                        }
                    }
                });
                break;
            case R.id.tv_time://选择时间
                // Created once and reused, so later openings start from the last choice.
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's title text becomes the admission date. It must be in
                            // yyyy-MM-dd form for the commit parse, or 0 is sent.
                            tvTime.setText(dateTimeDialog.getTitleText());
                        }
                    });
                    dateTimeDialog.setTimeVisibility(View.GONE);
                    dateTimeDialog.setTitleText("选择入院日期");
                }
                dateTimeDialog.show();
                break;
            case R.id.tv_age://选择年龄
                if (ageDateTimeDialog == null) {
                    ageDateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Converts the chosen birth date into the age value through
                            // CommonUtil. It reaches the model only on commit, so cancelling
                            // discards it.
                            long tempAge = CommonUtil.getAgeLong(PersonInfoMediActivity.this,ageDateTimeDialog.getYear(),ageDateTimeDialog.getMonth(),ageDateTimeDialog.getDayOfMonth(),false );
                            ageInMillis = tempAge;
                            tvAge.setText(DateUtil.getAgeShow(tempAge));
                        }
                    });
                    ageDateTimeDialog.setTimeVisibility(View.GONE);
                    ageDateTimeDialog.setTitleText("选择出生日期");
                }
                ageDateTimeDialog.show();
                break;
            case R.id.tv_cancel:
                showDialog();
                break;
        }
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // Built once with this activity as its listener, so confirming calls onCommited.
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(this);
        }
        cancelDialog.show("cancel");
    }

    @Override
    public void onCommited(Object tag) {
        // The flag must be set before onBackPressed, or that call would just show the dialog
        // again.
        exit = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            super.onBackPressed();
        } else {
            showDialog();
        }
    }
}
