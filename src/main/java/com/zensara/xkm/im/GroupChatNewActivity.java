/*
 * Lets the user pick people for a new IM group chat, or for inviting into an existing tribe when a
 * nonzero tribeId extra is present. On start, a SelectTask with action "show" reads the
 * department's groups from the local database into gmAdapter. Checked entries are mirrored as
 * chips in hzSelectAdapter, a horizontal strip inside the list header. On commit, goToCreate
 * splits the picks into groups and individuals, and a second SelectTask expands the groups into
 * people. createTribe then calls the tribe service, which reports back to this activity's
 * onSuccess or onError.
 */
package com.zensara.xkm.im;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.MembersAndGroupAdapter;
import com.zensara.xkm.adapter.SelectItemHZAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.SelectItem;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.ui.activity.ChatMemberSelectActivity;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the IWxCallback passed to createTribe and inviteMembers, so both SDK
 * calls report to the onSuccess and onError methods below.
 */
public class GroupChatNewActivity extends XkmBasicTemplateActivity implements View.OnClickListener, MembersAndGroupAdapter.OnMenuClickListener, IWxCallback, MembersAndGroupAdapter.OnItemCheckedChangeListener {

    private static final String LOG_TAG = "GroupChatNewActivity";

    private ListView listView;
    private TextView tvCommit;
    private MembersAndGroupAdapter gmAdapter;
    private RecyclerView recyclerView;
    private SelectItemHZAdapter hzSelectAdapter;
    private NormalEditDialog editDialog;
    /**
     * Set only when goToCreate receives non-null content; the only call here passes null, so
     * createTribe normally builds the name from member names.
     */
    private String tribeName;
    /**
     * Rebuilt by each goToCreate from the IM ids of directly picked individuals (flag > 0);
     * createTribe adds them only when called with check true, which is the path after group
     * expansion.
     */
    private Set<String> personalImids; //个人imid信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_new);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        initListView();
        // The pickers and the expansion read the department's people kept on the phone.
        new NetMembersManager(this, this, getWebService()).callNetAction(false);

        // Without a departId extra, the saved value is used, or an empty string; goToCreate and
        // onMenuClick repeat the same lookup.
        String departId = getIntent().getStringExtra("departId");
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        SelectTask task = new SelectTask();
        // With "show" as params[0], doInBackground builds the group list, and params[1] is the
        // department it filters on.
        task.execute("show", departId);

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_list);
        View header = getLayoutInflater().inflate(R.layout.header_chat_members_new, null);

        // A nonzero tribeId means members are being added to an existing tribe, so the header menu
        // that opens the tribe list is hidden.
        long tribeId = getIntent().getLongExtra("tribeId", 0L);
        if (tribeId != 0) {
            header.findViewById(R.id.tv_menu).setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.tv_menu).setOnClickListener(this);
        }

        recyclerView = (RecyclerView) header.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        hzSelectAdapter = new SelectItemHZAdapter(this, null);
        recyclerView.setAdapter(hzSelectAdapter);
        // The strip starts hidden, and every change below sets its visibility from the chip count
        // again.
        recyclerView.setVisibility(View.GONE);

        hzSelectAdapter.setOnItemClickLitener(new SelectItemHZAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.i(LOG_TAG, "position: " + position);
                // Removing a chip also unchecks the matching row in gmAdapter by its id, passing
                // -1 as the position.
                SelectItem selectItem = hzSelectAdapter.remove(position);

                if (hzSelectAdapter.getItemCount() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }

                if (selectItem != null) {
                    gmAdapter.updateSelect(selectItem.getItemId(), -1);
                }
            }
        });

        listView.addHeaderView(header, null, false);
        gmAdapter = new MembersAndGroupAdapter(this);
        gmAdapter.setOnMenuClickListener(this);
        gmAdapter.setOnItemCheckedChangeListener(this);
        listView.setAdapter(gmAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header counts as ListView position 0, so the rows are shifted by one:
                // ListView position 3 is adapter item 2.
                int realPosition = position - 1;
                LogUtil.i(LOG_TAG, "onItemClick: " + position + ", " + realPosition);
                SelectItem item = (SelectItem) gmAdapter.getItem(realPosition);
                LogUtil.i(LOG_TAG, "item:" + item.toString());

                gmAdapter.updateSelect(item.getItemId(), realPosition);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit: {
                // The chips in the strip are the full selection, so an empty strip stops the
                // commit with a toast.
                List<SelectItem> checkedList = hzSelectAdapter.getList();
                if (checkedList == null || checkedList.isEmpty()) {
                    ToastUtils.toast(this, "请选择群组成员");
                    return;
                }

                goToCreate(null, checkedList);
            }
            break;
            case R.id.tv_menu:
                startActivity(new Intent(this, TribeListActivity.class));
                // finish removes this picker from the back stack, so backing out of the tribe list
                // does not return here.
                finish();
                break;
        }
    }

    /**
     * sendList starts with the department id, then gets the ids of picks with flag 0 or -1. Picks
     * with flag > 0 are individuals and go to tag and personalImids. Example: picking the doctors
     * row (flag -1) and person A (flag 1) gives sendList [departId, "xkm_doctors"] and tag [A].
     */
    private void goToCreate(CharSequence content, final List<SelectItem> checkedList) {
        showLoadingDialog();

        ArrayList<String> sendList = new ArrayList<>();
        ArrayList<SelectItem> tag = new ArrayList<>();
        String departId = getIntent().getStringExtra("departId");
        personalImids = new HashSet<>();

        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }

        sendList.add(departId);
        for (SelectItem selectItem : checkedList) {
            if (selectItem.getFlag() == 0 || selectItem.getFlag() == -1) {
                sendList.add(selectItem.getItemId());
            } else if (selectItem.getFlag() > 0) {
                tag.add(selectItem);
                personalImids.add(selectItem.getTag());
            }
        }

        if (content != null) {
            tribeName = content.toString();
        }

        // A size of 1 means only the department id is present and no group was picked, so the
        // individuals go straight to createTribe with check false.
        if (sendList.size() == 1) {
            LogUtil.i(LOG_TAG, "no group");
            createTribe(tag, false);
        } else {
            SelectTask task = new SelectTask();
            String[] results = new String[sendList.size()];
            sendList.toArray(results);
            // The department id is params[0], which doInBackground reads as the action; it is not
            // "show", so the expansion branch runs and also uses it as the depart_id filter.
            task.execute(results);
        }
    }

    /**
     * Opens ChatMemberSelectActivity for one row with the current chips, the row's id and flag,
     * and its position. The reply comes back to onActivityResult under request code 22.
     */
    @Override
    public void onMenuClick(int position) {
        String departId = getIntent().getStringExtra("departId");
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        ArrayList<String> items = getIntent().getStringArrayListExtra("items");

        SelectItem item = (SelectItem) gmAdapter.getItem(position);

        Intent intent = new Intent(this, ChatMemberSelectActivity.class);
        List<SelectItem> origin = hzSelectAdapter.getList();
        if (origin != null) {
            intent.putExtra("items", (ArrayList<SelectItem>) origin);
        }
        intent.putExtra("departId", departId);
        intent.putExtra("data", item.getItemId());
        intent.putExtra("tags", items); //历史成员
        intent.putExtra("flag", item.getFlag());
        intent.putExtra("pos", position);
        startActivityForResult(intent, 22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != 22) {
            return;
        }

        ArrayList<SelectItem> items = data.getParcelableArrayListExtra("items");
        boolean all = data.getBooleanExtra("all", false);
        // all true means the whole row was chosen, so the row given by tag and pos is updated in
        // gmAdapter. Otherwise the individuals returned are added as chips.
        if (all) {
            String tag = data.getStringExtra("tag");
            int pos = data.getIntExtra("pos", -1);
            gmAdapter.updateSelect(tag, pos);

        } else {
            hzSelectAdapter.addItems(items);
            if (hzSelectAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Collects the IM ids to invite. The current user is skipped by comparing item ids with the
     * saved userId, and the HashSet drops duplicate IM ids. Ids listed in the intent's items extra
     * are removed. The default name is the saved user name followed by each other member's name,
     * joined with "、".
     */
    private void createTribe(List<SelectItem> tag, boolean check) {
        final XKMApplication context = XKMApplication.getInstance();
        YWIMKit imKit = context.getIMKit();
        IYWTribeService tribeService = imKit.getTribeService();

        String name = SharedPrefenceUtil.getString("name", null);
        StringBuilder stringBuilder = new StringBuilder();

        ArrayList<String> userList = new ArrayList<>();
        int size = tag.size();
        Set<String> users = new HashSet<>();
        stringBuilder.append(name);
        String userId = SharedPrefenceUtil.getString("userId", null);
        for (int i = 0; i < size; i++) {
            SelectItem item = tag.get(i);
            if (!item.getItemId().equals(userId)) {
                stringBuilder.append("、" + item.getName());
                String imId = item.getTag();
                users.add(imId);
            }
        }

        // With check true (called from onPostExecute), the directly picked individuals are merged
        // with the people expanded from groups.
        if (check && personalImids != null) {
            users.addAll(personalImids);
        }

        userList.addAll(users);

        ArrayList<String> originTags = getIntent().getStringArrayListExtra("items"); //历史成员
        if (originTags != null) {
            userList.removeAll(originTags);
        }

        // The loading dialog must be closed here, because no SDK call follows that would close it
        // in onSuccess or onError.
        if (userList.isEmpty()) {
            ToastUtils.toast(this, "所选成员都已在群组中了...");
            dimissLoadingDialog();
        } else {
            LogUtil.i(LOG_TAG, userList.toString());
            long tribeID = getIntent().getLongExtra("tribeId", 0);
            // A nonzero tribeId invites into that tribe instead of creating one; in both cases
            // this activity receives the result.
            if (tribeID != 0L) {
                tribeService.inviteMembers(this, tribeID, userList);
            } else {
                //传入参数
                YWTribeCreationParam param = new YWTribeCreationParam();
                if (TextUtils.isEmpty(tribeName)) {
                    int len = stringBuilder.length();
                    // Names up to 15 characters are used as they are. Longer ones are cut to 12
                    // characters plus "...", so a 20-character name becomes 15 characters.
                    if (len <= 15) {
                        param.setTribeName(stringBuilder.toString()); //群名称
                    } else {
                        param.setTribeName(stringBuilder.substring(0, 12) + "..."); //群名称
                    }
                } else {
                    param.setTribeName(tribeName); //群名称
                }

                // The notice is stored as JSON that holds the department id and a fixed welcome
                // text.
                String departId = SharedPrefenceUtil.getString("departId", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("departId", departId);
                    jsonObject.put("notice", "欢迎加入本群");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String notice = jsonObject.toString();
                LogUtil.i(LOG_TAG, "notice: " + notice);
                param.setNotice(notice); //群公告
                param.setTribeType(YWTribeType.CHATTING_GROUP);  //群类型
                param.setUsers(userList); //邀请加入群的好友
                tribeService.createTribe(this, param);
            }

        }
    }

    @Override
    public void onSuccess(final Object... objects) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long tribeID = getIntent().getLongExtra("tribeId", 0);
                dimissLoadingDialog();

                if (tribeID == 0) {
                    LogUtil.i(LOG_TAG, "onSuccess");
                    if (objects[0] instanceof YWTribe) {

                        YWTribe ywTribe = (YWTribe) objects[0];
                        //kit为openIMSDK入口的重要辅助类
                        XKMApplication context = XKMApplication.getInstance();
                        YWIMKit imKit = context.getIMKit();
                        //构造Intent
                        Intent intent = imKit.getTribeChattingActivityIntent(ywTribe.getTribeId());
                        //启动“聊天界面”
                        startActivity(intent);

                    }
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });


    }

    @Override
    public void onError(int i, String s) {
        LogUtil.i(LOG_TAG, "onError: " + i + ", " + s);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissLoadingDialog();
                ToastUtils.toast(GroupChatNewActivity.this, "创建群聊失败了...");
            }
        });
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onCheckedChange(List<SelectItem> selectItem, boolean clear, boolean check) {
        LogUtil.i(LOG_TAG, "onCheckedChange: " + selectItem);
        if (clear) {
            hzSelectAdapter.clear();
        } else {
            for (SelectItem item : selectItem) {
                hzSelectAdapter.updateItem(item, check);
            }
            List<SelectItem> list = hzSelectAdapter.getList();
            LogUtil.i(LOG_TAG, "onCheckedChange: " + list);
            // The last chip's index, which is -1 when the strip is empty; the check below skips
            // scrolling in that case.
            int position = hzSelectAdapter.getItemCount() - 1;

            if (position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
        }

        if (hzSelectAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the local database off the UI thread. params is either "show" followed by a department
     * id, or a department id followed by the ids to expand into people.
     */
    private class SelectTask extends AsyncTask<String, Void, List<SelectItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SelectItem> doInBackground(String... params) {
            String action = params[0];
            List<SelectItem> list = new ArrayList<>();
            if ("show".equals(action)) {

                String departId = params[1];
                List<GroupModel> groupModels = null;
                try {
                    ActiveAndroid.beginTransaction();
                    // Loads the groups owned by the department, sorted by name; on an exception
                    // groupModels stays null and only the fixed rows are shown.
                    groupModels = new Select().from(GroupModel.class).where("owner = ?", departId).orderBy("name asc").execute();
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // Fixed rows come first: select-all with flag -2, then the two role rows with flag
                // -1. Because the first flag is negative, onPostExecute puts this list into the
                // adapter.
                SelectItem selectItem = new SelectItem();
                selectItem.setName("全选");
                selectItem.setItemId("xkm_全部");
                selectItem.setFlag(-2);
                selectItem.setFirst(true);
                list.add(selectItem);

                SelectItem doctor = new SelectItem();
                doctor.setName("全体医生");
                doctor.setItemId("xkm_doctors");
                doctor.setType(33);
                doctor.setFlag(-1);

                list.add(doctor);

                doctor = new SelectItem();
                doctor.setName("全体护士");
                doctor.setItemId("xkm_nurses");
                doctor.setType(34);
                doctor.setFlag(-1);
                doctor.setLast(true);
                list.add(doctor);

                if (groupModels != null) {
                    int size = groupModels.size();
                    for (int i = 0; i < size; i++) {
                        GroupModel groupModel = groupModels.get(i);
                        SelectItem item = new SelectItem();

                        item.setName(groupModel.getName());
                        item.setItemId(groupModel.getGroupId());
                        // Only the first group is marked first, so the group section starts a new
                        // block after the role rows.
                        if (i == 0) {
                            item.setFirst(true);
                        }
                        list.add(item);
                    }
                }

                SelectItem xkm_no_group = new SelectItem();
                xkm_no_group.setName("未分组");
                xkm_no_group.setItemId("xkm_no_group");
                // The no-group entry opens its block when there are no groups and closes the block
                // otherwise.
                if (groupModels == null || groupModels.isEmpty()) {
                    xkm_no_group.setFirst(true);
                } else {
                    xkm_no_group.setLast(true);
                }
                list.add(xkm_no_group);

            } else {
                // Results from every query collect in one set, so a person reached through several
                // picks can be added once; the order of the set is not kept.
                Set<SelectItem> itemSet = new HashSet<>();
                try {

                    ActiveAndroid.beginTransaction();
                    for (String item : params) {
                        List<DoctorModel> doctorModels;

                        if (item.equals("xkm_doctors")) {
                            // The role rows filter by type and by the department id passed as the
                            // action.
                            doctorModels = new Select().from(DoctorModel.class).where("type in(?, ?, ?) and depart_id = ?", 30, 31, 33, action).execute();
                        } else if (item.equals("xkm_nurses")) {
                            doctorModels = new Select().from(DoctorModel.class).where("type in(?, ?) and depart_id = ?", 32, 34, action).execute();

                        } else {
                            // Any other id is treated as a group id: its doctors are found through
                            // GroupMemberModel and ordered by _order.
                            doctorModels = new Select().from(DoctorModel.class).as("d").orderBy("_order asc")
                                    .join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
                                    .where("g.group_id = ?", item)
                                    .execute();
                        }

                        if (doctorModels != null) {
                            for (DoctorModel doctorModel : doctorModels) {
                                SelectItem selectItem = new SelectItem();
                                // Flag 1 marks a person, so onPostExecute sends the list to
                                // createTribe rather than the adapter; the tag carries the IM id
                                // that createTribe invites.
                                selectItem.setFlag(1);
                                selectItem.setTag(doctorModel.getImid());
                                selectItem.setName(doctorModel.getName());
                                selectItem.setItemId(doctorModel.getDoctorId());
                                itemSet.add(selectItem);
                            }
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                list = new ArrayList<>(itemSet);
            }

            return list;
        }

        /**
         * A negative first flag means the group list, which replaces the adapter. Otherwise the
         * people become the tag list for createTribe, with check set so directly picked
         * individuals are added. An empty result goes to createTribe with only those individuals.
         */
        @Override
        protected void onPostExecute(List<SelectItem> selectItems) {
            super.onPostExecute(selectItems);
            // Returns early once finishing or destroyed, so the adapter is not touched after the screen closes.
            if (isFinishing() || gmAdapter == null) {
                return;
            }

            if (selectItems != null && !selectItems.isEmpty()) {
                SelectItem item = selectItems.get(0);
                if (item != null && item.getFlag() < 0) {
                    gmAdapter.replace(selectItems);
                } else {
                    createTribe(selectItems, true);
                }
            } else if (selectItems != null) {
                createTribe(selectItems, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        gmAdapter = null;
    }
}
