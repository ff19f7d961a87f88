/*
 * Shows a department's content list, fetched by the department id in the intent extra "data" with
 * type ContentType.KSFC, and opens a tapped row in AppWebViewActivity. The first load goes through
 * requestNetwork; pull-to-refresh enqueues the same call directly and either creates the adapter
 * or replaces its rows. The item click handler, both loaders and the adapter share the adapter
 * field.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.ContentType;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.ContentInfoVo;
import com.zensara.xkm.vo.ContentListVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DepartIntroductionListActivity extends XkmBasicTemplateActivity implements View.OnClickListener {


    private static final String TAG = DepartIntroductionListActivity.class.getSimpleName();

    private ListView listView;
    private MaterialRefreshLayout refreshLayout;



    private MyAdapter adapter;

    /**
     * Read from the intent in onCreate and reused by the refresh call and by item clicks, which
     * forward it as "depart".
     */
    private String departId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_intro_list);

        initViews();

        // Read after initViews, which is safe because the listeners registered there only read it
        // when a refresh or click happens later.
        departId = getIntent().getStringExtra("data");

        Call<ContentListVo> call = getWebService().getContentList(departId, ContentType.KSFC);
        // adapter is assigned here or by the first good refresh, on a "1" response; refresh and item clicks below go
        // through it.
        requestNetwork(call, true, new NetResponseListener<ContentListVo>() {


            @Override
            public void onResponse(ContentListVo body) {
                if("1".equals(body.getResponseMsg())){
                    adapter = new MyAdapter(body.getContents());
                    listView.setAdapter(adapter);
                }
            }
        });


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only once an adapter has been set, so a click always finds a non-null
                // adapter; the row's content id goes to the web view as "data".
                ContentInfoVo item = (ContentInfoVo) adapter.getItem(position);
                Intent intent = new Intent(DepartIntroductionListActivity.this, AppWebViewActivity.class);
                intent.putExtra("data", item.getId());
                intent.putExtra("depart", departId);
                startActivity(intent);
            }
        });
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                Call<ContentListVo> call = getWebService().getContentList(departId, ContentType.KSFC);
                // The refresh request is enqueued directly, not through requestNetwork, so it
                // handles the HTTP code and the stop of the refresh animation itself.
                call.enqueue(new Callback<ContentListVo>() {
                    @Override
                    public void onResponse(Response<ContentListVo> response, Retrofit retrofit) {
                        // Stopped in both callbacks so the refresh spinner ends whether the
                        // request succeeds or fails.
                        refreshLayout.finishRefresh();
                        int code = response.code();
                        ContentListVo body = response.body();
                        // Rows change only for HTTP 200 with a response message of "1"; any other
                        // result keeps the current list.
                        if(code == 200 && "1".equals(body.getResponseMsg())){
                            LogUtil.i(TAG, "onResponse: " + body.getDepart());
                            // Creates the adapter if the first load did not set one, otherwise
                            // swaps in the new rows.
                            if(adapter == null){
                                adapter = new MyAdapter(body.getContents());
                                listView.setAdapter(adapter);
                            } else {
                                adapter.update(body.getContents());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        refreshLayout.finishRefresh();
                    }
                });
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        private List<ContentInfoVo> list;


        public MyAdapter(List<ContentInfoVo> list) {
            this.list = list;
        }

        public void update(List<ContentInfoVo> list) {
            // A null or empty result leaves the old rows on screen instead of clearing the list.
            if(list != null && !list.isEmpty()){
                this.list = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows, so an adapter built from a null response still draws
            // an empty list.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; the ViewHolder stores itself
            // in the view's tag, and recycled views read it back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_dept_intro, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContentInfoVo item = list.get(position);
            holder.tvContent.setText(item.getTitle());
            holder.tvCount.setText("" + item.getNumber());
            long time = item.getTime();
            // A time of 0 is shown as the current time.
            if(time == 0){
                time = System.currentTimeMillis();
            }
            String date = DateUtil.getDateString(time, 3);
            holder.tvTime.setText(date);
            return convertView;
        }

        private class ViewHolder {
            TextView tvContent;
            TextView tvTime;
            TextView tvCount;

            public ViewHolder(View view) {
                this.tvContent = (TextView) view.findViewById(R.id.tv_content);
                this.tvTime = (TextView) view.findViewById(R.id.tv_time);
                this.tvCount = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(this);
            }
        }
    }
}
