/*
 * Holds one entry of the notice center list in private fields, each with a getter and a setter,
 * plus a public sure field that also has accessors. Jackson ignores unknown keys on input. Numbers
 * and flags default to 0 or false, and the notice types and the user object stay null until set.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 描述 消息中心 返回 WNC
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkNoticeCentersVo implements Serializable {
    private String title;
    private long time;
    /**
     * Both noticeType and parentNoticeType hold NoticeType values, and either may be null when
     * none is given.
     */
    private NoticeType noticeType;
    private boolean isChecked;
    private String fromInfo;
    private boolean isRead;
    private String sid;
    private boolean isNeedConfirm;
    /**
     * Public unlike the other fields, so setting it directly and calling setSure have the same
     * effect.
     */
    public NoticeSureVo sure;
    private String patientId;
    private String departId;
    private String doctorId;
    private int access;
    /**
     * Counts start at 0, and the setter stores any int as given with no range check.
     */
    private int unReadCount;
    private InviteMembersNCVo user;
    private int opertyType;
    private String reCentificaionDeptId;
    private NoticeType parentNoticeType;
    private String replyMsgId ;



    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public NoticeType getNoticeType() {
        return noticeType;
    }
    public void setNoticeType(NoticeType noticeType) {
        this.noticeType = noticeType;
    }
    /**
     * Under Jackson's default bean naming this getter yields the property checked, while
     * setIsChecked yields isChecked, so output carries checked and input is bound from isChecked;
     * isRead and isNeedConfirm follow the same pattern.
     */
    public boolean isChecked() {
        return isChecked;
    }
    /**
     * Assigns through the field without this, which works because the parameter is named checked
     * and does not shadow isChecked.
     */
    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }
    public String getFromInfo() {
        return fromInfo;
    }
    public void setFromInfo(String fromInfo) {
        this.fromInfo = fromInfo;
    }
    public boolean isRead() {
        return isRead;
    }
    public void setIsRead(boolean read) {
        isRead = read;
    }
    public String getSid() {
        return sid;
    }
    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isNeedConfirm() {
        return isNeedConfirm;
    }

    public void setIsNeedConfirm(boolean needConfirm) {
        isNeedConfirm = needConfirm;
    }

    public NoticeSureVo getSure() {
        return sure;
    }

    public void setSure(NoticeSureVo sure) {
        this.sure = sure;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public InviteMembersNCVo getUser() {
        return user;
    }

    public void setUser(InviteMembersNCVo user) {
        this.user = user;
    }

    public int getOpertyType() {
        return opertyType;
    }

    public void setOpertyType(int opertyType) {
        this.opertyType = opertyType;
    }

    /**
     * The accessors keep the field's spelling, so JSON keys and callers must use
     * reCentificaionDeptId exactly.
     */
    public String getReCentificaionDeptId() {
        return reCentificaionDeptId;
    }

    public void setReCentificaionDeptId(String reCentificaionDeptId) {
        this.reCentificaionDeptId = reCentificaionDeptId;
    }

    public NoticeType getParentNoticeType() {
        return parentNoticeType;
    }

    public void setParentNoticeType(NoticeType parentNoticeType) {
        this.parentNoticeType = parentNoticeType;
    }

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }
}
