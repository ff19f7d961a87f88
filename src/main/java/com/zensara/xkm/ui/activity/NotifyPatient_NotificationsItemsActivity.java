/*
 * Lets the user tick entries from a department's notification list and hands the ticked list back
 * to the calling screen. The list comes from the "data" intent extra when one is passed, which
 * restores earlier check states. Otherwise it is fetched over the network for departId. Either way
 * it is loaded into the adapter, whose list drives row taps, select-all and the returned result.
 * The select-all view keeps its on/off state in its tag, and that tag and the count label are
 * recomputed whenever the adapter reports a change. Items flagged auto are never counted and are
 * never switched on by select-all.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NotifyPatitent_NotificationItemsAdpater;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartContentType;
import com.zensara.xkm.vo.NotificationItemVo;
import com.zensara.xkm.vo.NotificationItem_subVo;

import java.io.Serializable;
import java.util.List;

import retrofit.Call;

public class NotifyPatient_NotificationsItemsActivity extends XkmBasicTemplateActivity2 implements View
        .OnClickListener, NotifyPatitent_NotificationItemsAdpater.ReNotifyDataChangeInfterface {

    private static final String TAG = NotifyPatient_NotificationsItemsActivity.class.getSimpleName();
    private TextView selectedItem;
    private TextView selectAllTv;
    private XkmRefreshListView listView;
    private NotifyPatitent_NotificationItemsAdpater mNotificationAdpater;
    /**
     * Holds the list from the intent or the network response, and onClick uses it as a loaded
     * flag. It stays null until a response arrives, so select-all does nothing before then.
     */
    List<NotificationItem_subVo> notificationItem_subVoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_notifaction_item_act);

        initViews();
        initData();
    }

    private void initViews() {
        setNavBarTitle("提取科室资料库内容");
        rightNavTv.setText("确定");
        rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
        rightNavTv.setVisibility(View.VISIBLE);

        selectedItem = (TextView) findViewById(R.id.selected_item);

        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        selectAllTv.setOnClickListener(this);

        listView = (XkmRefreshListView) findViewById(R.id.lv_list);
        mNotificationAdpater = new NotifyPatitent_NotificationItemsAdpater(this);
        mNotificationAdpater.setReNotifyDataChangeInterface(this);

        listView.setAdapter(mNotificationAdpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationItem_subVo subVo = mNotificationAdpater
                        .getDataSource().get(position);
                if(subVo != null) {
                    Intent intent = new Intent(NotifyPatient_NotificationsItemsActivity.this, YHTZActivity.class);
                    intent.putExtra("contentIds", subVo.id);
                    // departmentId is only added when the item carries a non-empty departId, so
                    // the opened screen sees no extra at all for a null or empty value.
                    if(!TextUtils.isEmpty(subVo.departId))
                        intent.putExtra("departmentId", subVo.departId);
                    intent.putExtra("contentTitle", subVo.title);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData(){
        notificationItem_subVoList = (List<NotificationItem_subVo>) getIntent().getSerializableExtra("data");
        if(notificationItem_subVoList == null) {
            // departId and the network helpers are not declared here and come from the base
            // activity.
            Call<NotificationItemVo> simpleCall = getWebService().getPatientNotifications(departId, DepartContentType.TZSX.toString());

            requestNetwork(simpleCall, true, new NetResponseListener<NotificationItemVo>() {

                @Override
                public void onResponse(NotificationItemVo response) {
                    notificationItem_subVoList = response.contents;
                    if (notificationItem_subVoList != null && notificationItem_subVoList.size() > 0) {

                        mNotificationAdpater.addData(notificationItem_subVoList);
                    } else {
                        ToastUtils.toast(NotifyPatient_NotificationsItemsActivity.this, "暂无数据.");
                    }
                }
            });
        }else{
            // Rebuilds the header from the passed-in check states, skipping auto items. isAll
            // stays true only if every non-auto item is checked. With one auto, one checked and
            // one unchecked item, this gives isAll false and count 1. An empty list gives isAll
            // true and count 0.
            boolean isAll = true;
            int count = 0;
            for (NotificationItem_subVo subVo : notificationItem_subVoList) {
                if (!subVo.auto) {
                    if (!subVo.isChecked) {
                        isAll = false;
                    } else {
                        count++;
                    }
                }
            }
            if (isAll) {
                selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_on);
            } else {
                selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_off);
            }
            // The Boolean tag is what onClick reads to decide whether the next tap selects or
            // clears.
            selectAllTv.setTag(isAll);
            selectedItem.setText("已选取" + count + "项");
            mNotificationAdpater.updateListViewData(notificationItem_subVoList);
        }
    }


    @Override
    protected void handleRightNavClick() {
        Intent backIntent = new Intent();
        // Sends the adapter's list back under the same "data" key that initData reads, so passing
        // it into this screen again restores the same check states.
        backIntent.putExtra("data", (Serializable)mNotificationAdpater.getDataSource());
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_tv:

                if (notificationItem_subVoList != null) {
                    // A missing tag counts as "not all selected", so the first tap selects.
                    if (selectAllTv.getTag() != null && (Boolean) selectAllTv.getTag()) {
                        selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_off);
                        // Clearing unchecks every item, auto ones included, so the label is set
                        // straight to zero.
                        for (NotificationItem_subVo subVo : mNotificationAdpater.getDataSource()) {
                            subVo.isChecked = false;
                        }
                        selectAllTv.setTag(false);
                        selectedItem.setText("已选取" + 0 + "项");
                    } else {
                        selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_on);
                        int count = 0;
                        // Selecting checks only non-auto items and counts the auto ones. With 5
                        // items of which 2 are auto, the label shows 5 - 2 = 3.
                        for (NotificationItem_subVo subVo : mNotificationAdpater.getDataSource()) {
                            if (subVo.auto) {
                                count++;
                            } else {
                                subVo.isChecked = true;
                            }
                        }
                        selectAllTv.setTag(true);
                        selectedItem.setText("已选取" + (mNotificationAdpater.getDataSource().size() - count) + "项");
                    }
                    // Items are changed in place, so the adapter must be told to redraw.
                    mNotificationAdpater.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    public void reNotifyDataChangeNow(int state, String str) {
        LogUtil.d(NotifyPatient_NotificationsItemsActivity.class.getSimpleName(), "reNotifyDataChangeNow------------------5");
        if(mNotificationAdpater.getDataSource() != null) {
            LogUtil.d(NotifyPatient_NotificationsItemsActivity.class.getSimpleName(), "reNotifyDataChangeNow------------------5");

            boolean isAll = true;
            int count = 0;
            for (NotificationItem_subVo subVo : mNotificationAdpater.getDataSource()) {
                if (!subVo.auto) {
                    if (!subVo.isChecked) {
                        isAll = false;
                    } else {
                        count++;
                    }
                }
            }
            if (isAll) {
                selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_on);
            } else {
                selectAllTv.setBackgroundResource(R.drawable.icon_xuanze_off);
            }
            selectAllTv.setTag(isAll);
            selectedItem.setText("已选取" + count + "项");
        }
        LogUtil.d(NotifyPatient_NotificationsItemsActivity.class.getSimpleName(), "reNotifyDataChangeNow------------------6");
    }

    @Override
    public void jumpToOthersPage(String tag, String url) {

    }

}
