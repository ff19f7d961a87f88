/*
 * Lets the user choose which of the doctor's locally stored patients belong to one group, and
 * rename that group. On every resume, DBTask reads two things off the main thread: the group's
 * stored members, and the patients whose doctor_id matches the saved user id. It then fills the
 * adapter and checks the rows of current members. On commit, the checked rows become the group's
 * full member list and are sent to the server. After a "1" reply they are saved locally, stale
 * members are deleted, and the result goes back to the caller. Commit relies on the groups field
 * that DBTask filled in.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.AllotPatientAdapter;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.GroupNameOnly;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class AllotGroupPatientActivity extends XkmBasicTemplateActivity
  implements View.OnClickListener, TextWatcher, NormalEditDialog.OnEditCommitListener
{
  private static final String TAG = AllotGroupPatientActivity.class.getSimpleName();
  /**
   * Comes from the "data" extra and must be non-null, because onCreate reads its name straight
   * away. Its group id keys every query and request here.
   */
  private GroupModel groupModel;
  private ListView listView;
  /**
   * Holds the members stored when DBTask last finished. Commit removes those that are checked
   * again, leaving only the ones to delete; contains and remove match through GroupMemberModel's
   * equals.
   */
  private List<GroupMemberModel> groups;
  private AllotPatientAdapter adapter;
  private TextView tvName;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_allot);
    TextView tvTitle = (TextView)findViewById(R.id.tv_title);
    tvTitle.setOnClickListener(this);
    findViewById(R.id.tv_commit).setOnClickListener(this);
    listView = (ListView)findViewById(R.id.lv_list);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    groupModel = getIntent().getParcelableExtra("data");
    View view = getLayoutInflater().inflate(R.layout.header_add_group_members, null);
    EditText editText = (EditText)view.findViewById(R.id.et_search);
    tvName = (TextView)view.findViewById(R.id.tv_name);
    TextView tvEdit = (TextView)view.findViewById(R.id.tv_edit);
    tvEdit.setOnClickListener(this);
    tvEdit.setText("编辑组名");
    editText.addTextChangedListener(this);
    // The header is added as non-selectable but still takes list position 0. Adapter index n is
    // therefore list position n + 1; for example, index 2 is row 3.
    listView.addHeaderView(view, null, false);
    // Starts with no data; DBTask.onPostExecute supplies the patient list.
    adapter = new AllotPatientAdapter(this, null);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setAdapter(adapter);
    tvName.setText(groupModel.getName());
  }

  @Override
  protected void onPostResume()
  {
    super.onPostResume();

    // Reloading on each resume rebuilds both groups and the check marks from the database.
    DBTask task = new DBTask();
    task.execute();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
      case R.id.tv_title:
        onBackPressed();
        break;
      case R.id.tv_edit:
        // The dialog is built once and reused on later taps.
        if(null == editDialog){
          editDialog = new NormalEditDialog(this);
          editDialog.setOnEditCommitListener(this);
        }
        editDialog.show("edit", "编辑组名", "");
        break;
      case R.id.tv_commit:
        // The array keeps an entry for every position ever toggled, with false for rows that are
        // unchecked now, so the loop tests valueAt before using a key.
        SparseBooleanArray sp = listView.getCheckedItemPositions();
        if (sp.size() <= 0) {
          ToastUtils.toast(this, "请选择患者...");
          return;
        }

        final List<GroupMemberModel> members = new ArrayList<>();
        for (int i = 0; i < sp.size(); ++i) {
          if (sp.valueAt(i)) {
            // list positions are shifted by one because of the header view
            MyPatientModel myPatientModel = (MyPatientModel)adapter.getItem(sp.keyAt(i) - 1);
            GroupMemberModel model = new GroupMemberModel();
            model.setUserId(myPatientModel.getPatientId());
            model.setGroupId(groupModel.getGroupId());
            members.add(model);

            // Example: stored members A and B, and the user checks B and C. Then members becomes B
            // and C, and groups is left holding only A.
            if (groups != null && groups.contains(model)) {
              groups.remove(model);
            }
          }
        }
        // The checked members replace the group's whole member list in the update request.
        groupModel.setMembers(members);

        LogUtil.i(TAG, JSONUtil.toJson(groupModel));
        Call<BaseVo> call = getWebService().updateGroup(groupModel);
        requestNetwork(call, true, new NetResponseListener<BaseVo>()
        {
          @Override
          public void onResponse(BaseVo body)
          {
            String msg = body.getResponseMsg();
            // Any other message leaves the activity open with nothing saved.
            if ("1".equals(msg)) {
              ToastUtils.toast(AllotGroupPatientActivity.this, "为患者分组成功...");
              // If an exception is thrown, setTransactionSuccessful is skipped and endTransaction
              // rolls back. The exception is swallowed, so the result is still returned and the
              // activity still finishes.
              try {
                ActiveAndroid.beginTransaction();
                for(GroupMemberModel gm:members) {
                  LogUtil.i(TAG, "threadName:" + Thread.currentThread().getName());
                  gm.save();
                }
                // members that were deselected are removed from the group
                if(null != groups){
                  for(GroupMemberModel groupMemberModel: groups){
                    groupMemberModel.delete();
                  }
                }
                ActiveAndroid.setTransactionSuccessful();
              } catch(Exception e){
                // Do nothing
              }finally {
                ActiveAndroid.endTransaction();
              }
              Intent data = new Intent();
              // Returns the caller's "position" extra as "pos" (-1 if it was absent), along with
              // the displayed name, which a rename may have changed.
              data.putExtra("pos", getIntent().getIntExtra("position", -1));
              data.putExtra("name", tvName.getText());
              setResult(RESULT_OK, data);
              finish();
            }
          }
        });
        break;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {

  }

  @Override
  public void afterTextChanged(Editable s)
  {
    if (null != adapter) {
      // The adapter's filter gets the current search text after each edit.
      adapter.getFilter().filter(s);
    }
  }

  private NormalEditDialog editDialog;
  @Override
  public void onEditCommited(EditText view, CharSequence content)
  {
    // The name is set on the local model only after the server answers "1".
    final String newName = content.toString();
    GroupNameOnly gName = new GroupNameOnly();
    gName.setName(content.toString());
    Call<BaseVo> call = getWebService().updateGroupName(groupModel.getGroupId(), gName);
    requestNetwork(call, true, new NetResponseListener<BaseVo>()
    {
      @Override
      public void onResponse(BaseVo body)
      {
        String msg = body.getResponseMsg();
        if ("1".equals(msg)) {
          ToastUtils.toast(AllotGroupPatientActivity.this, "编辑成功...");
          groupModel.setName(newName);
          tvName.setText(groupModel.getName());
          GroupModel group = null;
          try {
            ActiveAndroid.beginTransaction();
            // Looks up the stored row with the same group id so that the local name matches the
            // server.
            group = new Select().from(GroupModel.class).where("group_id = ?", groupModel.getGroupId()).executeSingle();
            group.setName(groupModel.getName());
            group.save();
            ActiveAndroid.setTransactionSuccessful();
          } finally {
            ActiveAndroid.endTransaction();
          }
        }else {
          ToastUtils.toast(AllotGroupPatientActivity.this, "操作失败...");
        }
      }
    });
  }

  /**
   * Runs both queries inside one transaction in the background and returns them as a two-slot
   * array: slot 0 holds the members, slot 1 the patients. onPostExecute then applies them on the
   * UI thread.
   */
  private class DBTask extends AsyncTask<Void, Void, Object[]> {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      // progressDialog is inherited; it is shown only if it is not already visible.
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    }

    @Override
    protected Object[] doInBackground(Void... params)
    {
      ActiveAndroid.beginTransaction();
      Object[] models = new Object[2];
      try {
        String userId = SharedPrefenceUtil.getString("userId", "");
        List<GroupMemberModel> groups = new Select().from(GroupMemberModel.class).where("group_id = ?", groupModel.getGroupId()).execute();
        List<MyPatientModel> list = new Select().from(MyPatientModel.class).where("doctor_id = ?", userId).execute();
        ActiveAndroid.setTransactionSuccessful();
        models[0] = groups;
        models[1] = list;
      } finally {
        ActiveAndroid.endTransaction();
      }
      return models;
    }

    @Override
    protected void onPostExecute(Object[] models)
    {
      super.onPostExecute(models);
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      groups = (List<GroupMemberModel>)models[0];
      List<MyPatientModel> list =(List<MyPatientModel>) models[1];
      adapter.update(list);
      if (groups != null && !groups.isEmpty()) {
        for (GroupMemberModel g : groups) {
          // getPosition gives -1 for a member whose patient is not in the list; otherwise 1 is
          // added to skip the header row.
          int position = adapter.getPosition(g);
          if (-1 != position) {
            listView.setItemChecked(position + 1, true);
          }
        }
      }
    }
  }
}
