/*
 * Shows the signed-in user's friend-type notices as a list, lets the user accept or delete each
 * one, and opens a patient detail screen when a row is tapped. Every resume reloads the notices
 * through getNetDatas, which sorts them off the UI thread and hands the sorted list to
 * NewFriendAdapter; pull-to-refresh runs the same load with show set to false. The adapter's list
 * is the shared state: accepting marks an entry by position and deleting removes one by position,
 * both using positions taken from the list as it was when the row was drawn. onDestroy nulls the
 * adapter and refresh layout so that later callbacks which check for null skip their UI work.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.fragment.ContextMenuDelete;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesResponse;

import java.util.Collections;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.image.widget.CynodexIconView;

public class NewPatientActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "NewPatientActivity";
    /**
     * Holds the notices shown in the list; it is set to null in onDestroy so the load callback
     * stops pushing data into it.
     */
    private NewFriendAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Read from shared preferences on the first load and then cached; if nothing is stored under
     * "userId" it stays null and is read again on the next load.
     */
    private String userId;
    /**
     * Created on the first long press and reused afterwards, so its click handler must get the row
     * position from the clicked view's tag.
     */
    private ContextMenuDelete menuDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_turn_bed);
        init();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reloads on every resume, so the list is fresh after returning from PatientInfoActivity;
        // true is passed for show, while pull-to-refresh passes false.
        getNetDatas(true);
    }
    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("新的患者");

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new NewFriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list at click time, so a refresh that
                // replaced the list changes which notice is read.
                MsgNotice notice = adapter.getItem(position);
                MsgUserVo userVo = notice.getFrom();

                if (userVo != null) {
                    Intent intent = new Intent(NewPatientActivity.this, PatientInfoActivity.class);
                    // PatientInfoActivity receives the sender's id, type 2 and the notice id;
                    // nothing opens when the notice has no sender.
                    intent.putExtra("patient", userVo.id);
                    intent.putExtra("type", 2);
                    intent.putExtra("noticeId", notice.getId());
                    startActivity(intent);
                }
            }
        });
    }
    private void getNetDatas(final boolean show) {
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        // userId may still be null here if no "userId" value is stored.
        Call<NoticesResponse> call = getWebService().getNoticesByType(userId, NoticeType.FRIEND, 0L);
        requestNetwork(call, show, new  NetResponseListener<NoticesResponse>() {
            @Override
            public void onResponse(NoticesResponse body) {
                // The refresh spinner is stopped whatever the response code is; refreshLayout is
                // null once onDestroy has run.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                // Only a response message of "1" updates the list; any other value leaves the
                // previous list on screen.
                if (body.getResponseMsg().equals("1")) {
                    final List<MsgNotice> notices = body.getNotices();
                    // Sorting runs on the shared CommonUtil.SERVICE executor, using MsgNotice's
                    // own ordering, so a long list does not block the UI thread; the result is
                    // then posted back with runOnUiThread because adapter changes must happen on
                    // the UI thread.
                    CommonUtil.SERVICE.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (notices != null) {
                                Collections.sort(notices);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // adapter is null after onDestroy; a null notices list is
                                    // passed through as it is, and getCount treats it as empty.
                                    if (adapter != null) {
                                        adapter.update(notices);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshLayout = null;
        adapter = null;
    }
    @Override
    protected void handleHttpError(Throwable t) {
        super.handleHttpError(t);
        // Ends the pull-to-refresh animation on a transport failure so it does not keep spinning;
        // handleResponseError below does the same for a failed response.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
    @Override
    protected void handleResponseError() {
        super.handleResponseError();
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    private void deleteNotice(final int position) {
        // The notice id is captured now because the adapter's list can change before the delete
        // response arrives.
        MsgNotice notice = adapter.getItem(position);
        final String id = notice.getId();
        Call<BaseVo> deleteCall = getWebService().deleteRequest(notice.getId());
        requestNetwork(deleteCall, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    // On "1" only this row is removed locally, with no reload of the whole list.
                    adapter.remove(position);
                    setReaded(id);
                }
            }
        });
    }
    private void agreeFriend(final int position, final MsgNotice notice) {
        // The FriendVo is sent with no fields set; the notice id is the only value that names the
        // request being accepted.
        FriendVo vo = new FriendVo();
        final String noticeId = notice.getId();
        Call<BaseVo> request = getWebService().agreeFriendRequest(vo, noticeId);
        requestNetwork(request, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    ToastUtils.toast(NewPatientActivity.this, "添加好友成功...");
                    // Marks the entry as accepted so getView disables its button and shows the
                    // added label, then tells other screens through ContentChangeManager that the
                    // patient list changed.
                    adapter.update(position);
                    ContentChangeManager.getInstance().notifyContentChange
                            (NewPatientActivity.this, "xkm_my_patients_change");

                    YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                    // Removing the sender from the IM blacklist is best-effort: the callback only
                    // logs, and any exception, including one from a notice without a sender, is
                    // caught and printed so the rest of the accept flow still runs.
                    try {
                        String imid = notice.getFrom().imid;
                        IYWContactService contactService = imKit.getContactService();
                        IYWContactService.enableBlackList();
                        contactService.removeBlackContact(imid, "23248329", new IWxCallback() {

                            @Override
                            public void onSuccess(Object... objs) {
                                LogUtil.i(TAG, "removeBlackContact onSuccess");
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.i(TAG, String.format("removeBlackContact onError %d, %s", i, s));
                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        });
                    }catch (Exception t) {
                        t.printStackTrace();
                    }
                    setReaded(noticeId);
                }
            }
        });
    }

    private void setReaded(String id) {
    }
    /**
     * Shared by the accept button of every row; the row position is read from the button tag that
     * getView sets.
     */
    private View.OnClickListener agreeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            MsgNotice notice = adapter.getItem(position);
            agreeFriend(position, notice);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (menuDelete == null) {
            // The listener is built only once, so it cannot use this call's position parameter; it
            // takes the position from the tag of the clicked view instead.
            menuDelete = new ContextMenuDelete(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuDelete != null) {
                        menuDelete.dimiss();
                    }

                    int position = (int) v.getTag();
                    deleteNotice(position);
                }
            });
        }
        menuDelete.show(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private class NewFriendAdapter extends BaseAdapter {
        /**
         * Null until the first successful load, which is why getCount checks for null.
         */
        private List<MsgNotice> list;

        /**
         * Keeps the given list reference without copying it, so the sorted list from getNetDatas
         * becomes the adapter's own list.
         */
        public void update(List<MsgNotice> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Example: after row 2 is accepted, list.get(2).isFlag() becomes true and the redraw shows
         * that row's button as disabled.
         */
        public void update(int position) {
            list.get(position).setFlag(true);
            notifyDataSetChanged();
        }

        public void remove(int position) {
            // List.remove(int) shifts every later row down by one; the redraw that follows
            // rewrites the position tags on the buttons to match.
            list.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public MsgNotice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever a row above is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row gets a ViewHolder, which stores itself as the view's
            // tag, and a recycled row reads that holder back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_new_friends, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MsgNotice notice = list.get(position);
            MsgUserVo userVo = notice.getFrom();
            // Name and icon are set only when the notice has a sender.
            if (userVo != null) {
                String name = userVo.name;
                holder.tvName.setText(name);
                holder.iconView.setImageUri(userVo.icon);
                // position % 5 cycles through five circle colors; rows 0 and 5, for example, get
                // the same color.
                holder.iconView.setIconText(CommonUtil.getIconShow(name), CommonUtil.getCircleIconColor(NewPatientActivity.this, position % 5));
            }

            String note = notice.getMessage();
            // Both branches set visibility because a recycled row may still carry the other state.
            if (TextUtils.isEmpty(note)) {
                holder.tvNote.setVisibility(View.GONE);
            } else {
                holder.tvNote.setVisibility(View.VISIBLE);
                holder.tvNote.setText(note);
            }

            String time = DateUtil.getDateString(notice.getTime(), 3);
            holder.tvTime.setText(time);

            // The button state follows the flag set by update(int), so accepted rows stay disabled
            // after scrolling and recycling.
            if (notice.isFlag()) {
                holder.tvAgree.setEnabled(false);
                holder.tvAgree.setText("已添加");
            } else {
                holder.tvAgree.setEnabled(true);
                holder.tvAgree.setText("同意");
            }
            // Tag and listener are set on every bind so a recycled button always reports the
            // position it currently shows.
            holder.tvAgree.setTag(position);
            holder.tvAgree.setOnClickListener(agreeOnClickListener);
            return convertView;
        }

        private class ViewHolder {
            CynodexIconView iconView;
            TextView tvName;
            TextView tvNote;
            TextView tvTime;
            TextView tvAgree;

            private ViewHolder(View convertView) {
                iconView = (CynodexIconView) convertView.findViewById(R.id.sdv_icon);
                tvName = (TextView) convertView.findViewById(R.id.tv_name);
                tvNote = (TextView) convertView.findViewById(R.id.tv_note);
                tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                tvAgree = (TextView) convertView.findViewById(R.id.tv_agree);
                convertView.setTag(this);
            }
        }
    }
}
