/*
 * Runs a small message-driven state machine that makes sure the current IM user is in a tribe
 * before running tasks the caller supplies. Message 0 carries the tribe id: an id of 0 leads to 4,
 * otherwise the server's tribe list is checked, leading to 1 if the tribe is found and to 2 (join)
 * if not. A successful join leads to 1 and a failed one to 3. Messages 1, 3 and 4 post the exist,
 * error and not-exist tasks to this handler. SDK callbacks report back through sendEmptyMessage,
 * so each step is handled on this handler's looper.
 */
package com.zensara.xkm.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.util.LogUtil;

import java.util.List;

public class NotTribeHandler extends Handler {
    private final static String TAG = NotTribeHandler.class.getSimpleName();

    /**
     * Set only by message 0 and read by message 2's join, so a 0 message must come before a 2
     * message for the join to target the right tribe.
     */
    private long tribeId;

    private Runnable errorTask; // 当进群发生异常的时候,执行的任务

    private Runnable notExistTask;  // 当群ID为0的时候,执行的任务

    private Runnable existTask;  // 在群里面,执行的任务

    /**
     * Setters return this so the three tasks can be chained after construction; a task left unset
     * is skipped.
     */
    public NotTribeHandler setErrorTask(Runnable errorTask) {
        this.errorTask = errorTask;
        return this;
    }

    public NotTribeHandler setNotExistTask(Runnable notExistTask) {
        this.notExistTask = notExistTask;
        return this;
    }

    public NotTribeHandler setExistTask(Runnable existTask) {
        this.existTask = existTask;
        return this;
    }

    public NotTribeHandler() {
    }

    public NotTribeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public NotTribeHandler(Looper looper) {
        super(looper);
    }

    public NotTribeHandler(Callback callback) {
        super(callback);
    }

    public long getTribeId() {
        return tribeId;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        YWIMKit imKit = XKMApplication.getInstance().getIMKit();

        switch (msg.what) {
            case 0:
                // 判断是否已在群中,在则发送1,否则发送2
                tribeId = (long) msg.obj;
                if (tribeId == 0) {
                    sendEmptyMessage(4);    // 群不存在
                    break;
                }

                IYWTribeService tribeService = imKit.getTribeService();

                tribeService.getAllTribesFromServer(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        LogUtil.i(TAG, "getAllTribesFromServer onSuccess: " );

                        // The first callback argument is taken as the user's tribe list, and ids
                        // are compared exactly against tribeId.
                        List<YWTribe> tribes = (List<YWTribe>) objects[0];

                        if (tribes != null) {
                            boolean isExist = false;
                            for (YWTribe tribe : tribes) {
                                if (tribe.getTribeId() ==  tribeId) {
                                    isExist = true;
                                    break;
                                }
                            }

                            if (isExist) {
                                sendEmptyMessage(1);
                            } else {
                                sendEmptyMessage(2);    // 既然不在群中,那么去加入群
                            }
                        } else {
                            sendEmptyMessage(2);    // 既然不在群中,那么去加入群
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        sendEmptyMessage(1);    // 查询出错时按已在群中处理

                        LogUtil.i(TAG, "getAllTribesFromServer onError: " + s);
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });

                break;
            case 1: // 执行的是在群中的任务
                if (existTask != null) post(existTask);
                break;
            case 2: // 执行加入群的任务
                // Joins the tribeId saved by the most recent message 0.
                imKit.getTribeService().joinTribe(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        sendEmptyMessage(1);    // 执行已经进群的任务

                        LogUtil.i(TAG, "joinTribe onSuccess: " + objects);
                    }

                    @Override
                    public void onError(int i, String s) {
                        sendEmptyMessage(3);

                        LogUtil.i(TAG, "joinTribe onError: " + s);
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                }, tribeId);
                break;
            case 3:
                // Reached only through a failed join.
                if (errorTask != null) post(errorTask);
                break;
            case 4: // 群不存在的任务
                if (notExistTask != null) post(notExistTask);
                break;
        }
    }
}
