/*
 * Receives a doctor list, with the tag "m" from MembersPresenter or "gm" from
 * GroupMembersPresenter.
 */
package com.zensara.xkm.presenter;

import com.zensara.xkm.db.model.DoctorModel;

import java.util.List;

public interface MembersCallBack {

    void onMembersCallBack(String tag, List<DoctorModel> members);
}
