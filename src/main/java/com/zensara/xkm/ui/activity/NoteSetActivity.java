/*
 * Lets the user set a note for one patient. The text field is filled from the "note" extra; on
 * commit the text is sent to the server along with the stored user id as doctor id and the "data"
 * extra as patient id. Only after a "1" response is the local MyPatientModel row for that patient
 * and doctor updated, inside an ActiveAndroid transaction, and the screen closed; any other
 * response keeps the screen open and shows a failure toast.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.NoteSetVo;

import retrofit.Call;

public class NoteSetActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private final static String TAG = NoteSetActivity.class.getSimpleName();
    private EditText etContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_set);
        // Tapping the title works as the back action.
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.et_content);
        String note = getIntent().getStringExtra("note");
        etContent.setText(note);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_commit:
                final String content = etContent.getText().toString();
                String note = getIntent().getStringExtra("note");
                // Commit is blocked only when both the original note and the new text are empty;
                // empty text over a non-empty original is still sent, as an empty note.
                if (TextUtils.isEmpty(note) == true && TextUtils.isEmpty(content)) {
                    ToastUtils.toast(this, "请输入备注信息...");
                    return;
                }
                NoteSetVo noteSetVo = new NoteSetVo();
                noteSetVo.setDoctorId(SharedPrefenceUtil.getString("userId", null));
                // The patient id comes from the "data" extra and is captured as final so the
                // response callback can use it in its local query.
                final String patientId = getIntent().getStringExtra("data");
                noteSetVo.setPatientId(patientId);
                noteSetVo.setNote(content);
                LogUtil.i(TAG, JSONUtil.toJson(noteSetVo));
                Call<BaseVo> call = getWebService().createPatientNote(noteSetVo);
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(NoteSetActivity.this, "设置备注成功...");
                            // The transaction wraps one query and one save; endTransaction in
                            // finally runs even if the query throws, and the transaction commits
                            // only if setTransactionSuccessful was reached first.
                            try {
                                ActiveAndroid.beginTransaction();
                                String doctorId = SharedPrefenceUtil.getString("userId", null);
                                MyPatientModel patient = new Select().from(MyPatientModel.class).where("patient_id = ? and doctor_id = ?", patientId, doctorId)
                                        .executeSingle();
                                // If there is no local row for this patient and doctor, nothing is
                                // saved locally, but the screen still closes.
                                if (patient != null) {
                                    patient.setNote(content);
                                    patient.save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                            // The screen closes only on success, so after a failure the typed text
                            // is kept for another try.
                            finish();
                        } else {
                            ToastUtils.toast(NoteSetActivity.this, "设置备注失败...");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
