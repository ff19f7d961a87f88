/*
 * Shows a fixed list of authority categories and sends each tap either to the management screen or
 * to the read-only member list, depending on whether the user's stored access level covers that
 * category. The user's access level and userId are read from shared preferences in onCreate.
 * getNetDatas runs at start and on each pull-to-refresh, fetches the department's authority types,
 * and on success stores them in SimpleCacheManager under the userId. The click handler later reads
 * that cache back by userId and category name to pass the member list along. userId has to be read
 * before the first getNetDatas call, because the response callback caches under it.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.AuthorityEntity;
import com.zensara.xkm.entity.AuthorityType;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AuthorityTypesVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class AuthorityManagerActivity extends XkmBasicTemplateActivity implements View.OnClickListener {


    /**
     * Pull-to-refresh container; each path out of getNetDatas or handleHttpError calls
     * finishRefresh so the spinner does not stay visible.
     */
    private MaterialRefreshLayout refreshLayout;
    /**
     * Read lazily on the first getNetDatas call and then kept for later refreshes.
     */
    private String departId;
    private String userId;
    private int access;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_manager);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Read once per activity instance with a default of 0, so a level change stored later is
        // not seen until the screen is recreated.
        access = SharedPrefenceUtil.getInt("access",0);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas();
            }
        });

        // The rows come from the local getList entries, not from the server response; network data
        // only feeds the cache used on click.
        listView.setAdapter(new MyAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAdapter adapter = (MyAdapter) parent.getAdapter();
                AuthorityEntity item = (AuthorityEntity) adapter.getItem(position);
                // Evaluated here because the next screen receives only this boolean, not the
                // user's level: who holds the authority manages its members, others view them.
                boolean accessed = AccessManager.hasAccess(item.getAccess(), access);
                Intent intent = new Intent(AuthorityManagerActivity.this,
                        accessed ? AuthorityDetailActivity.class : AuthorityMembersActivity.class);
                intent.putExtra("data",item);
                intent.putExtra("accessed",accessed);
                SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(AuthorityManagerActivity.this);
                // The lookup key is the userId plus the category's display name, so only a cached
                // type whose name matches the local entry name supplies members; otherwise no list
                // extra is sent.
                AuthorityType types = cacheManager.getAuthorityType(userId, item.getName());
                if(types!=null && types.getPerson()!=null){
                    // Read back under the same key by AuthorityMembersActivity, which shows its
                    // empty hint when the extra is absent.
                    intent.putExtra("list", (ArrayList) types.getPerson());
                }
                startActivity(intent);
            }
        });

        // Must come before getNetDatas below so the first response is cached under this id; it is
        // null when nothing is stored.
        userId = SharedPrefenceUtil.getString("userId", null);
        getNetDatas();

    }

    /**
     * Validates the department id, issues the authority request and caches a successful result.
     * Example: a stored departId of "" makes TextUtils.isEmpty true, so a toast is shown, the
     * refresh stops and no request is sent.
     */
    private void getNetDatas(){
        if(departId==null)
            departId = SharedPrefenceUtil.getString("departId", "");
        if(TextUtils.isEmpty(departId)){
            ToastUtils.toast(this,R.string.hint_user_no_department);
            refreshLayout.finishRefresh();
            return;
        }
        Call<AuthorityTypesVo> call = getWebService().getDeptAuthority(departId);
        requestNetwork(call, true, new NetResponseListener<AuthorityTypesVo>() {
            @Override
            public void onResponse(AuthorityTypesVo response) {
                refreshLayout.finishRefresh();
                // Only a response message of "1" updates the cache; any other value leaves the
                // previous cache in place with no user feedback.
                if("1".equals(response.getResponseMsg())){
                    SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(AuthorityManagerActivity.this);
                    cacheManager.putAuthorityTypes(userId, response.getTypes());
                }
            }
        });
    }


    /**
     * On a network error onResponse never runs, so the refresh indicator is stopped here instead.
     */
    @Override
    protected void handleHttpError(Throwable t) {
        super.handleHttpError(t);
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Builds the locally defined categories in display order, each with a name, note, icon and the
     * AccessManager constant that hasAccess compares with the user's level. The name also serves
     * as part of the cache key in the click handler.
     */
    private List<AuthorityEntity> getList(){
        List<AuthorityEntity> list = new ArrayList<>(7);
        AuthorityEntity entity1 = new AuthorityEntity();
        entity1.setName("\u79d1\u5ba4\u6743\u9650\u7ba1\u7406");
        entity1.setNote("\u6240\u6709\u6a21\u5757\u7ba1\u7406\u53ca\u6388\u6743\u6743\u9650");
        entity1.setResIcon(R.drawable.icon_keshiguanliyuan);
        entity1.setAccess(AccessManager.ACCESS_ADMIN);
        list.add(entity1);

        AuthorityEntity entity2 = new AuthorityEntity();
        entity2.setName("\u6210\u5458\u7ba1\u7406");
        entity2.setNote("\u6dfb\u52a0\u6210\u5458\u3001\u5c42\u7ea7\u8bbe\u7f6e\u3001\u5206\u7ec4\u7ba1\u7406\u6743\u9650");
        entity2.setResIcon(R.drawable.icon_keshichengyuan);
        entity2.setAccess(AccessManager.ACCESS_GROUP);
        list.add(entity2);

        AuthorityEntity entity3 = new AuthorityEntity();
        entity3.setName("\u79d1\u5ba4\u540d\u7247\u98ce\u91c7\u7ba1\u7406");
        entity3.setNote("\u7f16\u8f91\u79d1\u5ba4\u540d\u7247\u548c\u98ce\u91c7\u4fe1\u606f\u66f4\u65b0\u6743\u9650");
        entity3.setResIcon(R.drawable.icon_kshmingpian);
        entity3.setAccess(AccessManager.ACCESS_VISITCARD);
        list.add(entity3);

        AuthorityEntity entity4 = new AuthorityEntity();
        entity4.setName("\u79d1\u5ba4\u8d44\u6599\u5e93\u7ba1\u7406");
        entity4.setNote("\u7f16\u8f91\u901a\u77e5\u4e8b\u9879\u548c\u5065\u5eb7\u8bb2\u5802\u6743\u9650");
        entity4.setResIcon(R.drawable.icon_ziliaoku);
        entity4.setAccess(AccessManager.ACCESS_DATA_BANK);
        list.add(entity4);

        AuthorityEntity entity5 = new AuthorityEntity();
        entity5.setName("\u6392\u73ed\u7ba1\u7406");
        entity5.setNote("\u521b\u5efa\u3001\u7f16\u8f91\u3001\u7edf\u8ba1\u62a4\u58eb\u6392\u73ed\u4fe1\u606f");
        entity5.setResIcon(R.drawable.icon_paibanguanli);
        entity5.setAccess(AccessManager.ACCESS_SCHEDULE);
        list.add(entity5);

        AuthorityEntity entity6 = new AuthorityEntity();
        entity6.setName("\u60a3\u8005\u7ba1\u7406");
        entity6.setNote("\u529e\u7406\u60a3\u8005\u51fa\u5165\u9662\u3001\u8f6c\u5e8a\u3001\u7f16\u8f91\u75c5\u623f\u52a8\u6001\u6743\u9650");
        entity6.setResIcon(R.drawable.icon_churuyuan);
        entity6.setAccess(AccessManager.ACCESS_PATIENT_IN_OUT);
        list.add(entity6);

        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            // The commit button opens the in-app web view with type 1.
            case R.id.tv_commit:
                Intent intent = new Intent(this, AppWebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Holds the list built once by getList at construction; getItemId returns the position.
     */
    private class MyAdapter extends BaseAdapter{

        private List<AuthorityEntity> list;

        public MyAdapter(){
            list = getList();
        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view reuse: a new row is inflated only when convertView is null, and the
            // holder is recovered from the view's tag otherwise.
            ViewHolder holder ;
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_authority, parent, false);
                holder = new ViewHolder(convertView);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            AuthorityEntity entity = list.get(position);
            holder.tvName.setText(entity.getName());
            holder.tvNote.setText(entity.getNote());
            holder.ivIcon.setImageResource(entity.getResIcon());
            return convertView;
        }

        private class ViewHolder{
            TextView tvName;
            TextView tvNote;
            ImageView ivIcon;

            /**
             * Looks up the row's views once and stores itself in the tag, which is what the reuse
             * branch in getView relies on.
             */
            private ViewHolder(View view){
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvNote = (TextView) view.findViewById(R.id.tv_note);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                // The note is hidden on every row, so only the name and the icon are visible.
                tvNote.setVisibility(View.GONE);
                view.setTag(this);
            }
        }
    }
}
