/*
 * Shows one notification option in a list row and lets the user tick it. Items marked auto show a
 * sent-automatically label instead of the selector. A tap on the selector flips isChecked on the
 * shared item and calls the change callback. The selector's on/off icon is set only in
 * bindDataToView, so it changes when the row is bound again.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.NotificationItem_subVo;

/**
 * 通知项ViewHolder
 */
public class NotificationItemViewHolder extends ViewHolder {

    /**
     * Item shown by this row; the click listener flips isChecked directly on this object.
     */
    private NotificationItem_subVo mNotificationItem;
    private TextView notificationItemName;
    private TextView optionSelectedTv;
    private TextView autoSendedTv;


    public NotificationItemViewHolder(
            NotifyDataChangeInfterface notifyDataChange) {
        mNotifyDataChange = notifyDataChange;
    }

    @Override
    protected void initWidgets() {
        notificationItemName = findViewById(R.id.notification_item_name);
        optionSelectedTv = findViewById(R.id.option_selected_tv);
        autoSendedTv = findViewById(R.id.auto_sended_tv);
        // Only the selector view gets the click listener, so the switch below handles that one id.
        optionSelectedTv.setOnClickListener(onItemClickListener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.notifypatient_notification_items_list_item;
    }

    public void setNotificationItem_subVo(NotificationItem_subVo notificatonItem) {
        mNotificationItem = notificatonItem;
        bindDataToView();
    }

    /**
     * The toggle itself does not redraw the icon; the callback receives 0 and null and is skipped
     * when no callback was given.
     */
    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) { //点击状态
                case R.id.option_selected_tv:
                    if (mNotificationItem.isChecked) {
                        mNotificationItem.isChecked = false;
                    } else {
                        mNotificationItem.isChecked = true;
                    }
                    LogUtil.d(NotificationItemViewHolder.class.getSimpleName(), "reNotifyDataChangeNow------------------1");
                    if (mNotifyDataChange != null) {
                        mNotifyDataChange.notifyDataChangeNow(0, null);
                        LogUtil.d(NotificationItemViewHolder.class.getSimpleName(), "reNotifyDataChangeNow------------------2");
                    }
                    break;
            }
        }
    };

    /**
     * 将数据绑定到指定的控件
     */
    private void bindDataToView() {
        // Auto items hide the selector, so they cannot be toggled from this row. Manual items show
        // the selector with the on or off icon taken from isChecked.
        if (mNotificationItem != null) {
            // item名字
            notificationItemName.setText(mNotificationItem.title);
            if (mNotificationItem.auto) { //自动发送
                autoSendedTv.setVisibility(View.VISIBLE);
                optionSelectedTv.setVisibility(View.GONE);
            } else { //不自动发送
                autoSendedTv.setVisibility(View.GONE);
                optionSelectedTv.setVisibility(View.VISIBLE);
                if (mNotificationItem.isChecked) { //选中
                    optionSelectedTv.setBackgroundResource(R.drawable.icon_xuanze_on); // 右侧选中图标
                } else {  //没有选中
                    optionSelectedTv.setBackgroundResource(R.drawable.icon_xuanze_off); // 右侧选中图标
                }
            }
        }
    }
}
