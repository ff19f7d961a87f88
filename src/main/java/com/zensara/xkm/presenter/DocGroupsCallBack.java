/*
 * Delivers the group list and a map from group id to member doctors; GroupsPresenter sends the tag
 * "g".
 */
package com.zensara.xkm.presenter;

import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;

import java.util.List;
import java.util.Map;

/**
 * 获取分组信息的回调
 */
public interface DocGroupsCallBack {

	void onGroupsCallBack(String tag, List<GroupModel> groupModels, Map<String, List<DoctorModel>> membersMap);
}
