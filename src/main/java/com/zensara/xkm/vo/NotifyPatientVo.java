/*
 * Carries one notification as public fields that Jackson binds by their exact names; unknown JSON
 * keys are skipped, and absent numbers and flags stay 0 or false.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotifyPatientVo implements Serializable {
     private static final long serialVersionUID = 1L;
     public String sid;

     public List<ImageItem> imageItems;

     /**
      * Plain int counters, so a missing value reads as 0 rather than null.
      */
     public int confirmNumber;
     public int sendCountNumber;
     public String content;
     public List<String> imageUrls;
     public List<MsgUserVo> toMsgUsers;

     public boolean isNeedConfirm;
     public NoticeSureVo sure;

     public MsgUserVo owner;
     public long createTime;
     public long updatetime;
     public String title;
     public List<ReplyCommentVo> replayComment;
     public boolean isHaveRead;
     public boolean isHasNewComment;
     public List<NotificationItem_subVo> notificationItems;
     public String departId ;
}
