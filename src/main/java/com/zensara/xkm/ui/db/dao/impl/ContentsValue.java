/*
 * Serialises a model to JSON, but only a NoticesPo; any other model, or null, yields an empty
 * string.
 */
package com.zensara.xkm.ui.db.dao.impl;

import com.activeandroid.Model;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.JSONUtil;

public class ContentsValue {
	
	public static String getContent(Model item){
		String value = "";
		if (item instanceof NoticesPo){
			NoticesPo notice = (NoticesPo)item;
			value = JSONUtil.toJson(notice);
		}
		return value;
	}
}
