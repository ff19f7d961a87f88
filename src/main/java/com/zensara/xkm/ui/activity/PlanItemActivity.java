/*
 * Shows the department's plan items, keeps only those marked as used, sorts them by name and
 * returns the tapped item to the calling screen. onCreate wires the list, the pull-to-refresh
 * layout and the back button, then loads data at once. The first load and every pull-to-refresh
 * both go through getNetDatas, whose response handler filters the list and passes it to
 * PlanItemsAdapter.update, which sorts it and redraws. A tap ends the screen with RESULT_OK and a
 * two-element String array holding the item's name and id under "data".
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
import com.zensara.xkm.entity.PlanItem;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.PlanItemsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

public class PlanItemActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener {
    /**
     * Made visible whenever no used item is left to show, and hidden again once a non-empty list
     * arrives.
     */
    private TextView tvHint;
    private PlanItemsAdapter itemsAdapter;
    /**
     * Read from the "departId" preference on the first request only (empty string if unset), then
     * reused by every refresh.
     */
    private String departId;
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_item);

        // PriceChooseActivity uses the same layout and needs this button, but this screen has no
        // commit step, so it is hidden.
        findViewById(R.id.tv_commit).setVisibility(View.GONE);

        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        findViewById(R.id.iv_back).setOnClickListener(this);

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.lv_list);

        itemsAdapter = new PlanItemsAdapter();
        listView.setAdapter(itemsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's sorted list, so the item returned is the one
                // the user sees at that row.
                PlanItem planItem = (PlanItem) itemsAdapter.getItem(position);
                Intent data = new Intent();
                // The order matters to the caller: index 0 is the name and index 1 is the id.
                data.putExtra("data", new String[]{planItem.getName(), planItem.getId()});
                setResult(RESULT_OK, data);
                PlanItemActivity.this.finish();
            }
        });

        // With no "time" extra the header shows the current day.
        long timeInMillis = getIntent().getLongExtra("time", System.currentTimeMillis());
        tvDate.setText(ExpectDatesUtils.getFullyCurrentDayString(timeInMillis));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas();
            }
        });
        // The initial load uses the same path as a pull-to-refresh, so both update the list the
        // same way.
        getNetDatas();
    }

    private void getNetDatas() {
        departId = departId == null ? SharedPrefenceUtil.getString("departId", "") : departId;
        Call<PlanItemsVo> call = getWebService().getPlanItems(departId);
        requestNetwork(call, true, new NetResponseListener<PlanItemsVo>() {
            @Override
            public void onResponse(PlanItemsVo body) {
                // Ends the refresh animation on every response, whatever its content, so a
                // pull-to-refresh does not stay spinning.
                refreshLayout.finishRefresh();
                // Any responseMsg other than "1" leaves the list and the hint exactly as they
                // were.
                if ("1".equals(body.getResponseMsg())) {
                    List<PlanItem> items = body.getItems();
                    if (items != null && !items.isEmpty()) {
                        Iterator<PlanItem> iterator = items.iterator();
                        PlanItem planItem;
                        // Removing through the iterator drops unused items in place without a
                        // ConcurrentModificationException.
                        while (iterator.hasNext()) {
                            planItem = iterator.next();
                            if (!planItem.isUsed()) {
                                iterator.remove();
                            }
                        }
                        // When every item was filtered out, the hint shows and the adapter is
                        // emptied.
                        if (items.isEmpty()) {
                            tvHint.setVisibility(View.VISIBLE);
                            itemsAdapter.update(items);
                        } else {
                            tvHint.setVisibility(View.GONE);
                            itemsAdapter.update(items);
                        }
                    } else {
                        // A null or empty list is replaced with a fresh empty one, because update
                        // sorts the list it gets and cannot take null.
                        tvHint.setVisibility(View.VISIBLE);
                        itemsAdapter.update(new ArrayList<PlanItem>());
                    }
                }
            }
        });
    }

    /**
     * Holds the list last passed to update and shows each item's name in a single TextView row.
     */
    private class PlanItemsAdapter extends BaseAdapter {
        private List<PlanItem> itemList;

        /**
         * Sorts the caller's list in place and keeps that same list, so the activity and adapter
         * share one instance. Names compare with String.compareTo, which is case-sensitive: "Zeta"
         * sorts before "alpha". A null name would throw.
         */
        public void update(List<PlanItem> itemList) {
            Collections.sort(itemList, new Comparator<PlanItem>() {
                @Override
                public int compare(PlanItem lhs, PlanItem rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            this.itemList = itemList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // itemList stays null until the first response arrives, so the list reports zero rows
            // before then.
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused as is and only its text changes, which keeps scrolling from
            // inflating new views.
            if (convertView == null) {
                textView = (TextView) getLayoutInflater().inflate(R.layout.item_plan_item, parent, false);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(itemList.get(position).getName());

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // The only view with this listener is the back arrow.
        onBackPressed();
    }
}
