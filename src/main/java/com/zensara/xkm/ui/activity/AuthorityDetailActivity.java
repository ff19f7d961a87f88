/*
 * Lists the members holding one authority entry, taken from the launching Intent's "data" entity
 * and "list" extras, sorted by member type. When the "accessed" flag is set, a header shows the
 * entry's name and note with an add button, and the commit button switches a delete mode on and
 * off. In delete mode each row gets a remove icon; a tap computes the reduced access value with
 * AccessManager.removeAccess and posts it to updatePersonalAuthority, and on success the row is
 * dropped from the adapter and from the SimpleCacheManager cache. The add button opens
 * AddAuthorityMemberActivity with the current member ids and the entry's access. Its result, under
 * request code 22, is appended to the adapter and added to the same cache, keyed by the current
 * user id and the entry's name.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.entity.AuthorityEntity;
import com.zensara.xkm.entity.AuthorityMember;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AccessVo;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.image.widget.CircleImageView;

/**
 * Desc: 权限明细页面
 */

public class AuthorityDetailActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private String TAG = AuthorityDetailActivity.class.getSimpleName();
    private TextView tvCommit;
    private MyAdapter adapter;
    /**
     * Filled lazily from shared preferences the first time a removal is requested.
     */
    private String departId;
    /**
     * Access level of the whole entry. It is the base for removeAccess, hides the remove icon for
     * CHAIRMAN members when it is 1, and is passed on to the add screen.
     */
    private int access;
    /**
     * Read from shared preferences; both cache updates use it as their first key.
     */
    private String userId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_detail);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        // Without this flag the screen is read-only: no header, so no add button, and the commit
        // button is hidden, so delete mode can never be entered.
        boolean accessed = getIntent().getBooleanExtra("accessed", false);
        AuthorityEntity entity = getIntent().getParcelableExtra("data");
        if (accessed) {
            tvCommit.setVisibility(View.VISIBLE);
            View headerView = getLayoutInflater().inflate(R.layout.header_authority_detail, null);
            TextView tvName = (TextView) headerView.findViewById(R.id.tv_name);
            TextView tvNote = (TextView) headerView.findViewById(R.id.tv_note);
            headerView.findViewById(R.id.iv_add).setOnClickListener(this);
            // The header is added as not selectable; getView still receives adapter positions, so
            // the header does not shift the indexes used for removal.
            listView.addHeaderView(headerView, null, false);
            listView.setHeaderDividersEnabled(true);
            tvName.setText(entity.getName());
            tvNote.setText(entity.getNote());
        } else {
            tvCommit.setVisibility(View.GONE);
        }
        // A missing list gives a null adapter list, which getCount reports as 0 rows.
        ArrayList<AuthorityMember> list = getIntent().getParcelableArrayListExtra("list");
        access = entity.getAccess();
        adapter = new MyAdapter(list);
        listView.setAdapter(adapter);
        userId = SharedPrefenceUtil.getString("userId", null);
        LogUtil.i(TAG, adapter.getCount() + "-count");
    }

    /**
     * Holds the members sorted ascending by type; the deletable flag decides whether rows show
     * their remove icon.
     */
    private class MyAdapter extends BaseAdapter {
        private List<AuthorityMember> list;
        private boolean deletable;

        public List<AuthorityMember> getList() {
            return list;
        }

        public void setDeletable(boolean deletable) {
            // Refreshes only when the flag actually changes, so repeated calls with the same value
            // do not redraw the list.
            if (deletable != this.deletable) {
                this.deletable = deletable;
                notifyDataSetChanged();
            }
        }

        /**
         * Removal shifts every later row down by one; notifyDataSetChanged rebinds the rows, so
         * each remove icon's stored index matches its row again.
         */
        public AuthorityMember remove(int position) {
            AuthorityMember item = list.remove(position);
            notifyDataSetChanged();
            return item;
        }

        /**
         * A null argument is ignored. The first batch is copied into a new list, and later batches
         * are added to the existing one with no check for members already present; the whole list
         * is then sorted again.
         */
        public void append(List<AuthorityMember> list) {
            if (list != null) {
                if (this.list == null) {
                    this.list = new ArrayList<>(list);
                } else {
                    this.list.addAll(list);
                }
                Collections.sort(this.list, new Comparator<AuthorityMember>() {
                    @Override
                    public int compare(AuthorityMember lhs, AuthorityMember rhs) {
                        // Sorts ascending by type. Example: types 31 and 1 compare as 30 > 0, so
                        // the type 1 member comes first. Collections.sort is stable, so members of
                        // equal type keep their order.
                        return lhs.getType() - rhs.getType();
                    }
                });
                notifyDataSetChanged();
            }
        }

        public MyAdapter(List<AuthorityMember> list) {
            if (list != null) {
                // Sorts the caller's list in place and keeps that same list rather than a copy.
                Collections.sort(list, new Comparator<AuthorityMember>() {
                    @Override
                    public int compare(AuthorityMember lhs, AuthorityMember rhs) {
                        return lhs.getType() - rhs.getType();
                    }
                });
                this.list = list;
            }
        }

        @Override
        public int getCount() {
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
            // Rows are recycled; the ViewHolder is stored as the view's tag by its constructor, so
            // a reused view skips the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_authority_detail, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AuthorityMember item = list.get(position);
            holder.tvName.setText(item.getName());
            String icon = item.getIcon();
            if (TextUtils.isEmpty(icon)) {
                holder.ivIcon.setVisibility(View.GONE);
                holder.tvIcon.setVisibility(View.VISIBLE);
                // Members without an icon get a coloured circle picked by position % 7, so
                // position 9 uses colour 2, with text made from the member's name.
                holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(AuthorityDetailActivity.this, position % 7));
                holder.tvIcon.setText(CommonUtil.getIconShow(item.getName()));
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvIcon.setVisibility(View.GONE);
                // Glide loads the icon URL into the circular view and shows the default head image
                // if loading fails.
                Glide.with(AuthorityDetailActivity.this).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivIcon);
            }
            int type = item.getType();
            // The role label depends on both the member's type and the member's own access value.
            holder.tvPosition.setText(RoleType.getTypeName(type, item.getAccess()));
            if (deletable) {
                holder.ivDelete.setVisibility(View.VISIBLE);
                if (type == RoleType.CHAIRMAN && access == 1) {
                    //当前权限为1时, 类型31的成员不能移除
                    holder.ivDelete.setVisibility(View.GONE);
                }
                // The row index is kept on the icon's tag so a recycled icon's listener reads the
                // row it currently shows, not the row it was created for.
                holder.ivDelete.setTag(position);
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        AuthorityMember member = list.get(pos);
                        // The new access value is derived from the entry's access and the member's
                        // access, then sent together with that member's index.
                        int acs = AccessManager.removeAccess(access, member.getAccess());
                        callNetwork(pos, acs);
                    }
                });
            } else {
                holder.ivDelete.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            TextView tvIcon;
            TextView tvPosition;
            CircleImageView ivIcon;
            ImageView ivDelete;

            private ViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvIcon = (TextView) view.findViewById(R.id.tv_icon);
                tvPosition = (TextView) view.findViewById(R.id.tv_position);
                ivIcon = (CircleImageView) view.findViewById(R.id.sdv_icon);
                ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                view.setTag(this);
            }
        }
    }

    /**
     * position is an adapter index, not a ListView index; the access parameter hides the field of
     * the same name, so the computed value is the one sent.
     */
    private void callNetwork(final int position, int access) {
        AuthorityMember item = (AuthorityMember) adapter.getItem(position);
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", null);
        }
        // No department id, whether in the field or in preferences, means no request is sent and
        // only a hint is shown.
        if (TextUtils.isEmpty(departId)) {
            ToastUtils.toast(this, R.string.hint_user_no_department);
        } else {
            AccessVo acs = new AccessVo();
            acs.setAcl(access);
            acs.setDepartId(departId);
            acs.setUserId(item.getId());
            LogUtil.i(TAG, "request: " + JSONUtil.toJson(acs));
            Call<BaseVo> call = getWebService().updatePersonalAuthority(acs);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    // The constant is written first, so a null message falls into the failure
                    // branch instead of throwing.
                    if ("1".equals(body.getResponseMsg())) {
                        // The row is removed by the index captured at tap time, and the removed
                        // member is the one taken out of the cache.
                        AuthorityMember item = adapter.remove(position);
                        SimpleCacheManager authorityCacheManager = SimpleCacheManager.getInstance(AuthorityDetailActivity.this);
                        // The entity is read from the Intent again here because its name is only
                        // needed as the cache key.
                        AuthorityEntity entity = getIntent().getParcelableExtra("data");
                        boolean result = authorityCacheManager
                                .removeAuthorityMember(userId, entity.getName(), item);
                        LogUtil.i(TAG, "removeAuthorityMember: " + result);
                        ToastUtils.toast(AuthorityDetailActivity.this, "移除\"" + item.getName() + "\"权限成功...");
                    } else {
                        ToastUtils.toast(AuthorityDetailActivity.this, "移除权限失败...");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // The mode is read from the button's current text: when it equals this literal,
                // delete mode turns on and the label becomes R.string.commit; any other text turns
                // delete mode off and restores R.string.delete.
                if ("删除".equals(tvCommit.getText().toString())) {
                    LogUtil.i(TAG, "delete");
                    adapter.setDeletable(true);
                    tvCommit.setText(R.string.commit);
                } else {
                    adapter.setDeletable(false);
                    tvCommit.setText(R.string.delete);
                }
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, AddAuthorityMemberActivity.class);
                List<AuthorityMember> list = adapter.getList();
                if (list != null) {
                    // The ids of the current members go to the add screen; with no list, the
                    // "data" extra is left out.
                    ArrayList<String> datas = new ArrayList<>(list.size());
                    for (AuthorityMember member : list) {
                        datas.add(member.getId());
                    }
                    intent.putExtra("data", datas);
                }
                intent.putExtra("access", access);
                // Request code 22 is the only one onActivityResult handles.
                startActivityForResult(intent, 22);
                break;
            case R.id.tv_title:
                onBackPressed();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 22 is handled, and the result Intent's "data" extra
        // is read as a list of members.
        if (resultCode == RESULT_OK) {
            if (requestCode==22) {
                ArrayList<AuthorityMember> datas = data.getParcelableArrayListExtra("data");
                // append ignores a null list, but the cache call below still receives the same
                // value.
                adapter.append(datas);
                SimpleCacheManager authorityCacheManager = SimpleCacheManager.getInstance(AuthorityDetailActivity.this);
                AuthorityEntity entity = getIntent().getParcelableExtra("data");
                boolean result = authorityCacheManager.addAuthorityMembers(userId, entity.getName(), datas);
                LogUtil.i(TAG, "addAuthorityMembers: "+result);
            }
        }
    }
}
