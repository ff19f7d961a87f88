/*
 * Adds plain id, title and content strings to BaseVo, each null until assigned.
 */
package com.zensara.xkm.vo;

/**
 * 返回患者关联的消息中心的子项type中 就和换诊会诊一样 content内容不一致 用这个 修建的临时VO
 */
public class PatientNotificationItemContentVo extends BaseVo{
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String content;
}
