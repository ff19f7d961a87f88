/*
 * Callback pair reporting that the GroupModel at a position was chosen or unchosen.
 */
package com.zensara.xkm.presenter;

import com.zensara.xkm.db.model.GroupModel;

public interface OnGroupChooseListener {

	void onGroupChoosed(int position, GroupModel groupModel);

	void onGroupNotChoosed(int position, GroupModel groupModel);
}
