/*
 * Response bean exposing its NotificationItem_subVo list as a public field.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class NotificationItemVo extends BaseVo {
	private static final long serialVersionUID = 1L;
	public List<NotificationItem_subVo> contents;
}
