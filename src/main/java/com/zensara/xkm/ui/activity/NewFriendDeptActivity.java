/*
 * Lists department friend requests for the current department and lets the user accept or delete
 * each one. init reads the department id, fetches notices of type DPMFRIEND and hands them to
 * NewFriendAdapter. The per-row agree button and the long-press delete menu both look up the
 * notice at a row position and send a request keyed by its id. When the response message is "1",
 * the adapter either marks that row agreed or removes it. The adapter's list is the shared state,
 * and every stored position indexes into it.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.fragment.ContextMenuDelete;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesResponse;

import java.util.List;

import retrofit.Call;

import cynodex.com.tools.image.widget.CynodexIconView;

public class NewFriendDeptActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "NewFriendDeptActivity";

    private ListView listView;
    private NewFriendAdapter adapter;
    /**
     * Null until init, where it is loaded from shared preferences with an empty-string default
     * when nothing is saved.
     */
    private String departId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_bed);
        init();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }



    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("友好科室请求");
        listView = (ListView) findViewById(R.id.lv_list);

        adapter = new NewFriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);

        if(departId==null){
            departId = SharedPrefenceUtil.getString("departId","");
        }
        // The result is applied only in the callback; until then the adapter's list is null and
        // the ListView shows no rows.
        Call<NoticesResponse> call = getWebService().getNoticesByType(departId, NoticeType.DPMFRIEND,0L);
        requestNetwork(call, true, new NetResponseListener<NoticesResponse>() {
            @Override
            public void onResponse(NoticesResponse body) {
                // Any response message other than "1" leaves the list untouched.
                if(body.getResponseMsg().equals("1")) {
                    adapter.update(body.getNotices());
                }
            }
        });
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

    private class NewFriendAdapter extends BaseAdapter {

        /**
         * Holds the list object passed to update(List) itself, so remove and setFlag change that
         * same list.
         */
        private List<MsgNotice> list;

        public void update(List<MsgNotice> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Sets the notice's flag so the next getView shows the button disabled with the agreed
         * label.
         */
        public void update(int position) {
            list.get(position).setFlag(true);
            notifyDataSetChanged();
        }

        /**
         * Removing shifts every later item down one index, so row tags are only correct again
         * after notifyDataSetChanged rebinds the visible rows.
         */
        public void remove(int position){
            list.remove(position);
            notifyDataSetChanged();;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, which covers the time before the first response
            // arrives.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflated rows carry their ViewHolder in the view tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_new_friends, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MsgNotice item = list.get(position);
            String name = item.getFrom().name;
            holder.tvName.setText(name);
            holder.iconView.setImageUri(item.getFrom().icon);
            // The color index cycles through five values; for example, rows 2 and 7 both get index
            // 2.
            holder.iconView.setIconText(CommonUtil.getIconShow(name), CommonUtil.getCircleIconColor(NewFriendDeptActivity.this, position % 5));

            holder.tvNote.setText(item.getMessage());
            holder.tvTime.setText(DateUtil.getDateString(item.getTime(), 3));

            // Both branches set the button state, because a recycled row may still show the
            // previous item's state.
            if (item.isFlag()) {
                holder.tvAgree.setEnabled(false);
                holder.tvAgree.setText("已同意");
            } else {
                holder.tvAgree.setEnabled(true);
                holder.tvAgree.setText("同意");
            }
            // The position goes into the tag so the single shared agreeOnClickListener can find
            // the item for whichever row was tapped.
            holder.tvAgree.setTag(Integer.valueOf(position));
            holder.tvAgree.setOnClickListener(agreeOnClickListener);
            return convertView;
        }

        private class ViewHolder {

            CynodexIconView iconView;
            TextView tvName;
            TextView tvNote;
            TextView tvTime;
            TextView tvAgree;

            private ViewHolder(View view) {
                iconView = (CynodexIconView) view.findViewById(R.id.sdv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvNote = (TextView) view.findViewById(R.id.tv_note);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvAgree = (TextView) view.findViewById(R.id.tv_agree);

                view.setTag(this);
            }
        }
    }

    private void deleteNotice(final int position){
        final MsgNotice item = (MsgNotice) adapter.getItem(position);

        Call<BaseVo> call = getWebService().deleteRequest(item.getId());
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {

                if("1".equals(body.getResponseMsg())){
                    adapter.remove(position);
                }
            }
        });

    }

    /**
     * Created lazily on the first long press and reused afterwards, so the listener given to its
     * constructor is fixed from then on.
     */
    private ContextMenuDelete menuDelete;
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuDelete == null) {
            menuDelete = new ContextMenuDelete(NewFriendDeptActivity.this, new View.OnClickListener() {
                public void onClick(View v) {
                    if (menuDelete != null) {
                        menuDelete.dimiss();
                    }
                    // The row position is read from the clicked menu view's tag and shadows the
                    // long-press parameter.
                    int position = ((Integer) v.getTag()).intValue();

                    deleteNotice(position);

                }
            });
        }
        menuDelete.show(position);
        // Returning true marks the long press as consumed.
        return true;
    }

    /**
     * 好友科室请求，item 同意按钮
     */
    private View.OnClickListener agreeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row position stored by getView, which indexes into the adapter's current
            // list.
            final int position = (Integer) v.getTag();
            MsgNotice item = (MsgNotice) adapter.getItem(position);
            String noticeID = item.getId();
            // An empty FriendVo is sent; only the notice id identifies which request is accepted.
            FriendVo request = new FriendVo();
            Call<BaseVo> call = getWebService().agreeFriendRequest(request,noticeID);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if ("1".equals(body.getResponseMsg())) {
                        ToastUtils.toast(NewFriendDeptActivity.this, "添加好友科室成功...");
                        // The row is marked agreed only after a "1" response, so on failure the
                        // button stays enabled.
                        adapter.update(position);
                    }
                }
            });
        }
    };

}
