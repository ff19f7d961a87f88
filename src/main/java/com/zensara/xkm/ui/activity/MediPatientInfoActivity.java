/*
 * Displays one patient's name, sex, hospital id, age, note and admission date. The boolean "sub"
 * extra selects the source. When it is true, a serialized MedicalNote from the intent is shown
 * read-only with the edit button hidden. Otherwise the patient and note ids drive DBTask, which
 * loads a MedicalNoteModel from the local database off the main thread. The edit button sends that
 * model to PersonInfoMediActivity with request 22 and shows the returned copy. onDestroy nulls the
 * views, and DBTask's result handler checks them before use.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import cynodex.com.tools.image.widget.CircleImageView;

/**
 * 查看所管理的患者信息，包括姓名， 年龄， 性别，
 */
public class MediPatientInfoActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private TextView tvName, tvAge, tvSex, tvID, tvTime, tvNote;
    private SimpleDateFormat dateFormat;
    private MedicalNoteModel noteModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medi_patient);
        findViewById(R.id.iv_back).setOnClickListener(this);
        View editView = findViewById(R.id.tv_commit);
        editView.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);

        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvNote = (TextView) findViewById(R.id.tv_note);
        tvID = (TextView) findViewById(R.id.tv_id);
        tvTime = (TextView)findViewById(R.id.tv_time);
        CircleImageView icon = (CircleImageView)findViewById(R.id.iv_icon);

        // Formats the admission time as a date only; for example, a timestamp on the fifth of
        // March is shown as year-03-05.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Intent intent = getIntent();
        boolean sub = intent.getBooleanExtra("sub", false);
        if (sub){
            editView.setVisibility(View.GONE);
            // The read-only path shows the passed note directly, and noteModel stays null.
            MedicalNote note = (MedicalNote) intent.getSerializableExtra("extra");
            setData(note);
        }else{
            String patientId = intent.getStringExtra("data");
            String noteId = intent.getStringExtra("note");
            editView.setVisibility(View.VISIBLE);
            DBTask task = new DBTask();
            // Parameter order matters: doInBackground reads params[0] as the patient id and
            // params[1] as the note id.
            task.execute(patientId, noteId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:   //打开编辑页面
                // Editing needs a loaded model. A tap before DBTask finishes, or after a query
                // that found no row, does nothing.
                if (noteModel != null) {
                    Intent intent = new Intent(this, PersonInfoMediActivity.class);
                    intent.putExtra("data", noteModel);
                    startActivityForResult(intent, 22);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            // The returned model replaces the cached one, so a second edit starts from the updated
            // values.
            noteModel = (MedicalNoteModel) data.getSerializableExtra("data");
            setData(noteModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After these fields are nulled, setData() would fail. onPostExecute() checks
        // isFinishing() and the views first for that reason.
        noteModel = null;
        tvNote = null;
        tvSex = null;
        tvAge = null;
        tvTime = null;
        tvID = null;
        tvName = null;
        dateFormat = null;
    }

    /**
     * Shows the serialized MedicalNote used in read-only mode.
     */
    private void setData(MedicalNote noteModel) {
        if (noteModel == null) {
            return;
        }
        tvName.setText(noteModel.getName());
        tvSex.setText(noteModel.getSex());
        tvID.setText(noteModel.getHosid());
        // The age arrives as a string, empty until the patient's details are edited; it is shown
        // only when there is one.
        if (!TextUtils.isEmpty(noteModel.getAge()))
            tvAge.setText(DateUtil.getAgeShow(Long.parseLong(noteModel.getAge())));
        tvNote.setText(noteModel.getNote());
        long intime = noteModel.getIntime();
        // An intime of 0 counts as unset, and the time view keeps its layout text.
        if (intime != 0) {
            String text = dateFormat.format(new Date(intime));
            tvTime.setText(text);
        }
    }
    /**
     * Unlike the MedicalNote version, the age here is already a long and is always passed to
     * getAgeShow.
     */
    private void setData(MedicalNoteModel noteModel) {
        if (noteModel == null) {
            return;
        }
        tvName.setText(noteModel.getName());
        tvSex.setText(noteModel.getSex());
        tvID.setText(noteModel.getHosid());
        long age = noteModel.getAge();
        tvAge.setText(DateUtil.getAgeShow(age));
        tvNote.setText(noteModel.getNote());
        long intime = noteModel.getIntime();
        if (intime != 0) {
            String text = dateFormat.format(new Date(intime));
            tvTime.setText(text);
        }
    }
    //加载数据库
    private class DBTask extends AsyncTask<String, Void, MedicalNoteModel> {

        /**
         * Runs the single-row query inside a transaction. executeSingle yields null when nothing
         * matches. An exception also yields null. endTransaction runs in every case through
         * finally.
         */
        @Override
        protected MedicalNoteModel doInBackground(String... params) {
            String patientId = params[0];
            String noteId = params[1];
            MedicalNoteModel model = null;
            try {
                ActiveAndroid.beginTransaction();
                model = new Select().from(MedicalNoteModel.class).where("patient_id = ? and note_id = ? ", patientId, noteId)
                .executeSingle();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }
            return model;
        }

        @Override
        protected void onPostExecute(MedicalNoteModel noteModel) {
            super.onPostExecute(noteModel);
            if (isFinishing() || tvName == null) {    //界面已经销毁了
                return;
            }
            // Caching the loaded model is what enables the edit button.
            MediPatientInfoActivity.this.noteModel = noteModel;
            setData(noteModel);
        }
    }
}
