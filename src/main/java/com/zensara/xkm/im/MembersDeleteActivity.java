/*
 * Lists a tribe's members with checkboxes so the user can pick some and expel them. Members are
 * fetched asynchronously through NetTribeUsersManager and handed to the adapter, while the two
 * choose callbacks keep count and adapterImIds in step with the checked rows. On commit, one
 * delayed handler message per chosen im id calls expelMember with this activity as the IM
 * callback. Each onSuccess raises resultCount, and when it reaches count the handler removes those
 * rows, prunes the intent's member list and broadcasts it. Any onError sets an error flag and
 * drops expel messages still queued. All this state is touched only on the main thread through the
 * handler.
 */
package com.zensara.xkm.im;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.db.model.DoctorTempModel;
import com.zensara.xkm.manager.NetTribeUsersManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.presenter.OnItemChoosedListener;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MembersDeleteActivity extends XkmBasicTemplateActivity implements View.OnClickListener, OnItemChoosedListener<DoctorTempModel>, IWxCallback {

    private DeleteMembersAdapter deleteAdapter;
    private ListView             listView;
    private TextView             tvCommit;
    private String               departId;

    /**
     * resultCount counts successful expel replies in the current batch; count is the number of
     * rows currently checked.
     */
    private int resultCount;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);

        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("群成员");

        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setText("删除");
        tvCommit.setOnClickListener(this);
        ColorStateList stateList = getResources().getColorStateList(R.color.color_delete_text);
        tvCommit.setTextColor(stateList);

        listView = (ListView) findViewById(R.id.lv_list);
        // Blocking descendant focus keeps row widgets from taking clicks, so taps reach the item
        // listener below.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                /** 第一项不可选 */
                if (position != 0) {
                    deleteAdapter.updateItemChecked(position);
                }
            }
        });
        listView.setBackgroundColor(Color.WHITE);
        deleteAdapter = new DeleteMembersAdapter(this);
        deleteAdapter.setOnItemChoosedListener(this);
        listView.setAdapter(deleteAdapter);

        getTribeUsers();

        // After 20 seconds any loading dialog is dismissed whether or not the member fetch has
        // returned.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissLoadingDialog();
            }
        }, 20000);
    }

    private void getTribeUsers() {
        // Falls back to 0 when the "tribe" extra is absent.
        final long tribeId = getIntent().getLongExtra("tribe", 0);
        final String departId = getIntent().getStringExtra("departId");
        final ArrayList<WXTribeMember> tribeMembers = getIntent().getParcelableArrayListExtra("data");

        NetTribeUsersManager ntum = new NetTribeUsersManager();
        ntum.setOnTribeUserCallBack(new OnTribeUserCallBack() {
            @Override
            public void onTribeUserCallBack(List<DoctorTempModel> listTribe) {
                dimissLoadingDialog();

                // onDestroy nulls the adapter, and the fetch callback may arrive after that.
                if (deleteAdapter != null) {
                    deleteAdapter.replaceOrNull(listTribe);
                }
            }
        });

        WebService commonService = RestService.getInstance().getCommonService(this, WebService.class);
        ntum.execute(commonService, tribeMembers, departId, tribeId, false);
    }

    /**
     * Message codes: -2 starts a batch, -1 records a failure, 0 counts one success, 1 finishes a
     * fully successful batch, 2 expels the im id carried in obj.
     */
    private Handler   handler      = new Handler() {

        // Fetched lazily on the first code-2 message and reused for the rest of the activity's
        // life.
        private IYWTribeService tribeService;
        private long tribeId;
        // Stays true after a failure until the next -2 reset, so later code-2 messages in the same
        // batch expel nobody.
        private boolean        error;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -2:
                    error = false;
                    resultCount = 0;
                    break;
                case -1:
                    error = true;

                    dimissLoadingDialog();

                    // Drops expel requests not yet dispatched; requests already sent may still
                    // call onSuccess or onError.
                    handler.removeMessages(2);
                    ToastUtils.toast(MembersDeleteActivity.this, "删除群成员失败");

                    break;
                case 0:
                    resultCount++;
                    LogUtil.i("MembersDeleteActivity", "handleMessage:0 " + resultCount);

                    // With 3 members chosen, count is 3 and the third onSuccess makes resultCount
                    // 3, which triggers code 1.
                    if (resultCount == count) {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 1:
                    // Returns the ids the adapter actually removed; these drive the pruning of the
                    // broadcast list below.
                    ArrayList<String> removeIds = deleteAdapter.removeItems(adapterImIds);

                    // Resetting here lets the next selection start counting from zero.
                    count = 0;
                    resultCount = 0;
                    adapterImIds.clear();
                    updateCountText();

                    /** 移除已删除的成员并广播新的成员列表 */
                    ArrayList<WXTribeMember> members = getIntent().getParcelableArrayListExtra("data");
                    Iterator<WXTribeMember> it = members.iterator();
                    WXTribeMember item;
                    while (it.hasNext()) {
                        item = it.next();
                        if (removeIds.contains(item.getUserId())) {
                            it.remove();
                        }
                    }
                    Intent intent = new Intent(CmnConstants.ACTION_TRIBE_MEMBERS_CHANGE);
                    intent.putParcelableArrayListExtra("data", members);
                    sendBroadcast(intent);
                    dimissLoadingDialog();

                    ToastUtils.toast(MembersDeleteActivity.this, "删除群成员成功...");
                    break;
                case 2:
                    if (!error) {
                        if (tribeService == null) {
                            final XKMApplication application = (XKMApplication) getApplicationContext();
                            tribeService = application.getIMKit().getTribeService();

                            tribeId = getIntent().getLongExtra("tribe", 0);
                        }

                        // The outcome arrives through this activity's onSuccess or onError.
                        tribeService.expelMember(MembersDeleteActivity.this, tribeId, msg.obj.toString());
                    }
                    break;
            }
        }
    };

    private Set<String> adapterImIds = new HashSet<>();

    @Override
    protected void onDestroy() {
        // Clearing queued messages and nulling the handler makes late IM replies no-ops, since
        // onSuccess and onError check for null.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        deleteAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // With nothing chosen only a toast is shown and no message is sent.
                if (count <= 0) {
                    ToastUtils.toast(this, "请选择要删除的群成员...");
                    break;
                }

                // The map can hold false entries for unchecked rows, so only true values are
                // collected, in ascending position order.
                SparseBooleanArray checkedMap = deleteAdapter.getCheckedMap();
                int size = checkedMap.size();

                List<String> list = new ArrayList<>();
                DoctorTempModel item;
                for (int i = 0; i < size; i++) {
                    if (checkedMap.valueAt(i)) {
                        final int pos = checkedMap.keyAt(i);
                        item = deleteAdapter.getListItem(pos);
                        list.add(item.getImid());
                    }
                }

                // Sent without delay, so the reset runs before the code-2 messages queued below
                // with a 250 ms delay.
                handler.sendEmptyMessage(-2);
                showLoadingDialog();

                LogUtil.i("MembersDeleteActivity", "resultCount: " + resultCount + ", itemPositions: " + adapterImIds);
                String currentUser;
                Message message;
                // Assumes list holds at least count ids, i.e. the checked map agrees with the
                // count kept by the choose callbacks.
                for (int i = 0; i < count; i++) {
                    currentUser = list.get(i);
                    LogUtil.i("MembersDeleteActivity", "currentUser: " + currentUser);
                    message = handler.obtainMessage(2, currentUser);
                    // Every expel request shares the same 250 ms delay, so they dispatch back to
                    // back in selection order.
                    handler.sendMessageDelayed(message, 250);
                }
                break;
        }
    }

    /**
     * Shows the selection size on the button, e.g. "(3)" appended when three rows are checked.
     */
    private void updateCountText() {
        if (count <= 0) {
            tvCommit.setText("删除");
        } else {
            tvCommit.setText("删除(" + count + ")");
        }
    }

    @Override
    public void onItemChoosed(String tag, int position, DoctorTempModel item) {
        // These two callbacks are the only place count and adapterImIds change outside a finished
        // batch.
        count++;
        updateCountText();
        adapterImIds.add(item.getImid());
    }

    @Override
    public void onItemNoChoosed(String tag, int position, DoctorTempModel item) {
        count--;
        updateCountText();
        adapterImIds.remove(item.getImid());
    }

    @Override
    public void onSuccess(Object... result) {
        LogUtil.i("MembersDeleteActivity", "onSuccess: ");
        // Read into a local once because onDestroy can null the field.
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(0);
        }
    }

    @Override
    public void onError(int code, String info) {
        LogUtil.i("MembersDeleteActivity", "onError: " + code + ", " + info);
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(-1).sendToTarget();
        }
    }

    @Override
    public void onProgress(int i) {
    }
}
