/*
 * Process-wide singleton registry of notice callbacks. Components register a
 * DataRefreshReceiver.HandleNoticesInterface with addCallBack and drop it with removeCallBack.
 * getCallBackCollection hands out the live list itself, so callers see later changes and can
 * modify it.
 */
package com.zensara.xkm.ui.receiver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/***
 * 广播响应类管理器
 *
 */
public class BroadCastReceiverManager {
    private static BroadCastReceiverManager instance;
    private Context mContext;
    List<DataRefreshReceiver.HandleNoticesInterface> callBackCollection = new ArrayList<DataRefreshReceiver.HandleNoticesInterface>();

    //请注意这个是私有的
    private BroadCastReceiverManager(){
    }

    public static BroadCastReceiverManager getInstance() {

        if(instance == null)
        {
            instance = new BroadCastReceiverManager();
        }

        return instance;
    }

    public void initContext(Context context){
        mContext = context;
    }

    //添加回调函数
    public void addCallBack(DataRefreshReceiver.HandleNoticesInterface callback){
        // contains compares with equals, so an equal callback is stored at most once.
        if(!callBackCollection.contains(callback)){
            callBackCollection.add(callback);
        }

    }
    //移除回调函数
    public void removeCallBack(DataRefreshReceiver.HandleNoticesInterface callback){
        // A null callback is ignored, and removing an unregistered one leaves the list unchanged.
        if(callback != null){
            callBackCollection.remove(callback);
        }
    }

    //获取回调函数集合
    public List<DataRefreshReceiver.HandleNoticesInterface> getCallBackCollection(){
        return callBackCollection;
    }
}
