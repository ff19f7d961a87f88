/*
 * Parses the broadcast's "content" extra as a NoticesPVo and passes that same object, in list
 * order, to each non-null handler in BroadCastReceiverManager's callback list; a message that
 * parses to null is logged and dropped.
 */
package com.zensara.xkm.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.NoticesPVo;

import java.util.List;

public class DataRefreshReceiver extends BroadcastReceiver {
    /**
     * The contract for listeners held in BroadCastReceiverManager's callback list; each listener
     * receives the parsed notices object.
     */
    public interface HandleNoticesInterface {
        void handleNotices(NoticesPVo pvo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String noticeInfos = intent.getStringExtra("content");
        NoticesPVo noticesPVo = JSONUtil.fromJson(noticeInfos, NoticesPVo.class);
        LogUtil.d(DataRefreshReceiver.class.getSimpleName(), "接受到小科密消息：content :" + noticeInfos);
        if (noticesPVo == null) {
            LogUtil.d(DataRefreshReceiver.class.getSimpleName(), "接收到的消息为空， 直接抛弃.");
        } else {
            List<HandleNoticesInterface> callBackCollection = BroadCastReceiverManager.getInstance().getCallBackCollection();
            for (HandleNoticesInterface callBack : callBackCollection) {
                if (callBack != null) {
                    callBack.handleNotices(noticesPVo);
                }
            }
        }

    }

}
