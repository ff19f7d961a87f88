/*
 * Checks the local database for a patient row that links this patient to the current doctor, whose
 * id is read from shared preferences under "userId". If the row exists, it opens the activity
 * named by `to` right away. If not, it shows a dialog asking the user to follow the patient first.
 * Committing that dialog sends an add-friend request, and the Retrofit callback opens the same
 * page on success or shows a toast otherwise. Call setTo, and setNoteId when needed, before
 * goToCheck, because goToPage uses `to` as the target class name.
 */
package com.zensara.xkm.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.manager.FriendRequestManager;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 检查用户是否关注
 */
public class CheckFocusPresenter implements NormalNoteDialog.OnCommitListener, Callback<BaseVo> {

    /**
     * Used to build the intent, the dialog and the toasts; its class name is also sent as the
     * "from" extra.
     */
    private Context context;
    /**
     * `to` must be a fully qualified activity class name, because it is passed to
     * Intent.setClassName with this context's package.
     */
    private String patientId, noteId, to;
    private NormalNoteDialog noteDialog;
    private FriendRequestManager friendRequestManager;

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * @param context   上下文
     * @param patientId 病人的ID
     */
    public CheckFocusPresenter(Context context, String patientId) {
        this.context = context;
        this.patientId = patientId;
    }

    /**
     * The lookup runs off the main thread, and its result is handled on the main thread in
     * onPostExecute.
     */
    public void goToCheck() {
        CheckTask checkTask = new CheckTask();
        checkTask.execute(patientId);
    }

    /**
     * Once this runs, a late Retrofit callback finds a null manager, so it skips dismissing the
     * progress dialog.
     */
    public void release() {
        noteDialog = null;
        if (friendRequestManager != null) friendRequestManager.release();
        friendRequestManager = null;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    @Override
    public void onCommited(Object tag) {
        // A manager is created on each commit so that its progress dialog covers the request, and
        // this presenter receives the response.
        friendRequestManager = new FriendRequestManager(context);
        friendRequestManager.getProgressDialog().show();
        friendRequestManager.addFriend(patientId, false, this);
    }

    @Override
    public void onResponse(Response<BaseVo> response, Retrofit retrofit) {
        if (friendRequestManager != null && friendRequestManager.getProgressDialog().isShowing())
            friendRequestManager.getProgressDialog().dismiss();
        BaseVo baseVo = response.body();
        // Success needs both HTTP 200 and a responseMsg of exactly "1"; any other code or message
        // shows the failure toast.
        if (response.code() == 200 && baseVo.getResponseMsg().equals("1")) {
            goToPage();
        } else {
            ToastUtils.toast(context, "添加失败...");
        }
    }

    private void goToPage() {
        Intent intent = new Intent();
        intent.setClassName(context, to);
        intent.putExtra("note", noteId);
        intent.putExtra("patient", patientId);
        intent.putExtra("item", true);
        intent.putExtra("from", context.getClass().getName());
        context.startActivity(intent);
    }

    @Override
    public void onFailure(Throwable t) {
        if (friendRequestManager != null && friendRequestManager.getProgressDialog().isShowing())
            friendRequestManager.getProgressDialog().dismiss();
        ToastUtils.toast(context, "添加失败...");
    }

    private class CheckTask extends AsyncTask<String, Void, MyPatientModel> {

        @Override
        protected MyPatientModel doInBackground(String... params) {
            String patientID = params[0];
            String doctorId = SharedPrefenceUtil.getString("userId", null);
            MyPatientModel myPatientModel;
            try {
                ActiveAndroid.beginTransaction();
                // executeSingle returns the first matching row or null, and null means the patient
                // is not followed yet.
                myPatientModel = new Select().from(MyPatientModel.class).where("patient_id =? and doctor_id = ?", patientID, doctorId).executeSingle();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                myPatientModel = null;
                return myPatientModel;
            } finally {
                ActiveAndroid.endTransaction();
            }
            return myPatientModel;
        }

        @Override
        protected void onPostExecute(MyPatientModel myPatientModel) {
            super.onPostExecute(myPatientModel);
            if (myPatientModel != null) {
                goToPage();
            } else {
                // The dialog is built once and reused for later checks; release() clears it, so
                // the next check builds a new one.
                if (noteDialog == null) {
                    noteDialog = new NormalNoteDialog(context, "关注");
                    noteDialog.setOnCommitListener(CheckFocusPresenter.this);
                }
                noteDialog.show("note", "添加病情备忘", "请先关注此用户, 再添加备忘");
            }
        }
    }
}
