/*
 * Holds one consultation notice for a patient as public fields matched by name; extra JSON keys
 * are ignored and missing primitives default to 0 or false.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 描述 患者 会诊消息接收  对应  后台返回json准备实体.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientInfoCommunicationNoticesVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sid;
    public MsgUserVo owner;
    public String title;
    public String departId;
    public long updatetime;
    public boolean isHaveRead;
    public boolean isHaveNewComment;
    public List<ReplyCommentVo> replayComment;
    public long createTime;
    public String comment;
    public String content;
    public List<String> imageUrls;
    public List<ImageItem> imageItems;
    /**
     * Nested content object that stays null when the JSON has no patientinfoContent key.
     */
    public PatientCommunicationNoticeContent patientinfoContent;
}
