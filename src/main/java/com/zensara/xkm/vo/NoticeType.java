package com.zensara.xkm.vo;

/**
 * values() and ordinals follow declaration order; constants appended at the end keep existing
 * ordinals.
 */
public enum NoticeType {

	DEPARTMENT, // 组织通知
	APPROVE, // 任务审批

	PATIENT, // 新患者通知
	MEDICALNOTE, // 新医嘱

	WORKPLAN, // 工作计划
	WORKPLAN_CHANGE, // 计划变更
	EXTRA, //医护临时任务
	EXTRA_APPROVE, //医护临时任务审核／更改
	ASSIN_DIRECT_DOC, //分配指定医生通知
	DOCTOR_CHANGE, //分配指定医生变更
	MASTER_ADD_P,  //指定主任为direct超级权限通知
	INVITED_MEMBERS,//患者会诊 邀请成员反馈消息
	INVITED_RECEIVER, //患者会诊 受邀成员
	ATTATION_DOC, //主任调到科室，副主任通知跟踪
	
	FIRST_LOGIN_M, //首次登录主任
	FIRST_LOGIN_NM, //首次登录护士长
	FIRST_LOGIN_WN,//首次登录工号护士
	FIRST_LOGIN_D,//首次登录医生
	VALFAIL, //审核失败
	VALSUC, //审核成功
	ACCESS, //权限变更
	
	ADVERTISEMENT,//广告推送
	NEW_DEPT, //新科室
	FRIEND ,//添加好友
	PATIENTPAY,  //患者  ; 
	DPMFRIEND,//加入科室   医生;
	
	REMIND, //提醒判断
	COMMENT_REPLY, //判断界面
	
	PATIENT_CONFIRM,
	ADD_FRIEND, // 点击添加
	
	TODAY_BOARD,
	
	DELETED, //通知被删除
	INFO_CHANGE;
	
	
	
	
	
}
