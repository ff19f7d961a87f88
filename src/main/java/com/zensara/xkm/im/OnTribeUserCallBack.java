/*
 * Delivers the fetched tribe members to the caller as DoctorTempModel items.
 */
package com.zensara.xkm.im;

import com.zensara.xkm.db.model.DoctorTempModel;

import java.util.List;

/**
 * 返回群成员
 */
public interface OnTribeUserCallBack {

    void onTribeUserCallBack(List<DoctorTempModel> listTribe);
}
