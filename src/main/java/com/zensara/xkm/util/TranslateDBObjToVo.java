/*
 * Converts notice records, contacts, patients and department members between stored objects, wire
 * messages and screen objects, mostly as static one-step mappings. Stored notices hold a JSON
 * string in their content whose message field is itself JSON, so the notice converters parse
 * twice: first into an outer MsgNotice or NoticeCenterMsgVo, then the inner message into a
 * type-specific object. fromNoticesPoToWorkNoticeCentersVo picks a converter by the stored notice
 * type and reuses the department, patient-communication and patient-notify converters. Comment
 * lists from every notice converter go through fromCommonContentToReplayComment. The remaining
 * methods copy fields one to one, with a few fixed defaults.
 */
package com.zensara.xkm.util;

import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.db.po.ContactsPo;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.db.po.XkmPo;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.ContactItem;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.DepartMentUserList;
import com.zensara.xkm.vo.DeptMembersGroup;
import com.zensara.xkm.vo.ImageItem;
import com.zensara.xkm.vo.MemberGroupsVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NCMessageVo;
import com.zensara.xkm.vo.NoticeCenterMsgVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.NotifyPatientVo;
import com.zensara.xkm.vo.PatientCommunicationNoticeContent;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;
import com.zensara.xkm.vo.ReplyCommentVo;
import com.zensara.xkm.vo.SendCommonContent;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.SureVo;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据转换工具类.
 */
public class TranslateDBObjToVo {

	/**
	 * Parses the stored content into a MsgNotice, then parses its message into a
	 * DepartMentNoticesVo whose title, content and images are copied into a new object. If the
	 * inner message does not parse, the new object is returned with none of its fields set. The
	 * outer content is expected to parse, since msg is used without a check.
	 */
	public static DepartMentNoticesVo fromNoticesPoToDepartMentNoticesVo(NoticesPVo notices) {
		DepartMentNoticesVo departVo = new DepartMentNoticesVo();
		MsgNotice msg = JSONUtil.fromJson(notices.getContent(), MsgNotice.class);
		LogUtil.i("MsgNotice", "msg: " + notices.getContent());
		DepartMentNoticesVo dmn = JSONUtil.fromJson(msg.getMessage(), DepartMentNoticesVo.class);
		if (dmn != null) {
			departVo.title = dmn.title;
			departVo.content = dmn.content;
			// The creation time shown is the record's update time, not a time carried in the
			// message.
			departVo.createTime = notices.updatetime;
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			// A message with plain URL strings gets one ImageItem per URL, with the same URL used
			// for the original, middle and thumbnail sizes. Without URLs, any ready-made image
			// items in the message are used as they are.
			if (dmn.imageUrls != null) {
				for (String imgUrl : dmn.imageUrls) {
					ImageItem imgItem = new ImageItem();
					imgItem.setOriginImageUrl(imgUrl);
					imgItem.setMiddleImageUrl(imgUrl);
					imgItem.setThumbnail(imgUrl);
					imageItems.add(imgItem);
				}
				departVo.imageItems = imageItems;
			} else {
				departVo.imageItems = dmn.imageItems;
			}
			departVo.isHaveRead = notices.isRead;
			departVo.isHaveNewComment = notices.isHasNewComment();
			departVo.isNeedConfirm = msg.isFlag();
			departVo.sure = msg.getSure();
			// The number of confirmations to expect is the size of the recipient list, so a notice
			// sent to 3 users gives 3.
			departVo.confirmTotalNum = msg.getTo().size();
			departVo.owner = msg.getFrom();
			departVo.toUsers = msg.getTo();
			List<ReplyCommentVo> replayComments = new ArrayList<>();
			List<CommonContent> replyMsgs = msg.getComments();
			if (replyMsgs != null) {
				for (CommonContent notice : replyMsgs) {
					// Null entries in the comment list are skipped, so the result holds only real
					// comments.
					if (notice != null) {
						ReplyCommentVo rv = fromCommonContentToReplayComment(notice);
						replayComments.add(rv);
					}
				}
			}
			departVo.replayComment = replayComments;
			departVo.setUpdatetime(notices.getUpdatetime());
			departVo.setSid(notices.getSid());
			departVo.departId = notices.getDepartId();
		}
		return departVo;
	}

	/**
	 * Builds a storable record from an outgoing notice: the whole notice becomes the JSON content
	 * and the type name becomes ntype, so that later readers can parse the content and call
	 * NoticeType.valueOf on ntype.
	 */
	public static NoticesPo translateMsgNoticeToNoticesPo(SendMsgNotice notices) {
		NoticesPo noticePo = new NoticesPo();
		noticePo.setContent(JSONUtil.toJson(notices));
		noticePo.setNtype(notices.getType().toString());

		// A notice with no id leaves sid as NoticesPo sets it by default.
		if (notices.getId() != null) {
			noticePo.setSid(notices.getId());
		}

		// Every record built here gets status 1.
		noticePo.setStatus(1);
		// A time of 0 is taken to mean unset and is replaced by the current time in milliseconds;
		// any other value is kept.
		if (notices.getTime() == 0) {
			noticePo.setUpdatetime(System.currentTimeMillis());
		} else {
			noticePo.setUpdatetime(notices.getTime());
		}
		return noticePo;
	}

	/**
	 * Same mapping as the SendMsgNotice version, but it also records the sender id as userId, and
	 * it copies the time as given, so a time of 0 is stored as 0.
	 */
	public static NoticesPo translateMsgNoticeToNoticesPo(MsgNotice notices) {
		NoticesPo noticePo = new NoticesPo();
		noticePo.setContent(JSONUtil.toJson(notices));
		noticePo.setNtype(notices.getType().toString());
		if (notices.getFrom() != null) {
			noticePo.setUserId(notices.getFrom().id);
		}
		if (notices.getId() != null) {
			noticePo.setSid(notices.getId());
		}
		noticePo.setStatus(1);
		noticePo.setUpdatetime(notices.getTime());
		return noticePo;
	}

	/**
	 * Parses the content twice, as the department converter does, but returns null when the inner
	 * message does not parse into a NotifyPatientVo, so callers must check for null.
	 */
	public static NotifyPatientVo fromNoticesPoToNotifyPatientVo(NoticesPVo notices) {
		MsgNotice msgNotice = JSONUtil.fromJson(notices.getContent(), MsgNotice.class);
		NotifyPatientVo notifyPatientVo = JSONUtil.fromJson(msgNotice.getMessage(), NotifyPatientVo.class);
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		if (notifyPatientVo == null) {
			notifyPatientVo = null;
		} else {
			List<String> imageUrls = notifyPatientVo.imageUrls;
			// Each URL becomes one ImageItem with the same URL for all three sizes; with no URLs
			// the image list is empty rather than null.
			if (imageUrls != null) {
				for (String imgUrl : imageUrls) {
					ImageItem imageItem = new ImageItem();
					imageItem.setMiddleImageUrl(imgUrl);
					imageItem.setOriginImageUrl(imgUrl);
					imageItem.setThumbnail(imgUrl);
					imageItems.add(imageItem);
				}
			}
			notifyPatientVo.imageItems = imageItems;

			notifyPatientVo.owner = msgNotice.getFrom();
			notifyPatientVo.updatetime = notices.getUpdatetime();
			// Both updatetime and createTime take the record's update time.
			notifyPatientVo.createTime = notices.getUpdatetime();
			notifyPatientVo.sid = notices.getSid();
			notifyPatientVo.isHaveRead = notices.isRead();
			notifyPatientVo.isNeedConfirm = msgNotice.isFlag();

			notifyPatientVo.sure = msgNotice.getSure();
			notifyPatientVo.toMsgUsers = msgNotice.getTo();
			// The confirmed count is set only when the list of confirmations exists, while the
			// total is set whenever a sure object exists. With a sure object but a null
			// confirmation list, confirmNumber stays at its default and sendCountNumber still gets
			// the total.
			if (msgNotice.getSure() != null) {
				if (msgNotice.getSure().getSures() != null) {
					notifyPatientVo.confirmNumber = msgNotice.getSure().getNum();
				}
				notifyPatientVo.sendCountNumber = msgNotice.getSure().getTotal();
			}

			List<ReplyCommentVo> replayComments = new ArrayList<>();
			List<CommonContent> replyMsgs = msgNotice.getComments();
			if (replyMsgs != null) {
				for (CommonContent notice : replyMsgs) {
					// Unlike the other converters, null comment entries are passed through, and
					// fromCommonContentToReplayComment returns null for them, so the list can hold
					// null elements.
					ReplyCommentVo rv = fromCommonContentToReplayComment(notice);
					replayComments.add(rv);
				}
			}
			notifyPatientVo.replayComment = replayComments;
			notifyPatientVo.departId = notices.getDepartId();
			notifyPatientVo.isHasNewComment = notices.isHasNewComment();
		}
		return notifyPatientVo;
	}

	/**
	 * Builds a medical-note view. Title, text, owner, time and images come from the inner
	 * PatientCommunicationNoticeContent. Record fields such as sid, read state and comments are
	 * set even when the inner message fails to parse.
	 */
	public static PatientInfoCommunicationNoticesVo fromNoticesPoToPCommunicationVo(NoticesPVo notices) {
		PatientInfoCommunicationNoticesVo pcn = new PatientInfoCommunicationNoticesVo();
		MsgNotice msgNotice = JSONUtil.fromJson(notices.getContent(), MsgNotice.class);

		PatientCommunicationNoticeContent patientInfoContent = JSONUtil.fromJson(msgNotice.getMessage(),
				PatientCommunicationNoticeContent.class);
		if (patientInfoContent != null) {
			// The receivers of the outer notice are copied into the inner content, so the view's
			// patientinfoContent carries them too.
			patientInfoContent.setReceivers(msgNotice.getTo());
			pcn.patientinfoContent = patientInfoContent;
			pcn.title = patientInfoContent.getTitle();
			pcn.content = patientInfoContent.getContent();
			pcn.owner = msgNotice.getFrom();
			// Here the creation time comes from the message time, not from the record's update
			// time as in the other two notice converters.
			pcn.createTime = msgNotice.getTime();
			pcn.comment = patientInfoContent.getComment();

			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			// The image URL list is iterated without a null check, so the inner content is
			// expected to carry a list, even an empty one.
			for (String imagePath : patientInfoContent.getImageUrls()) {
				ImageItem imageItem = new ImageItem();
				imageItem.setOriginImageUrl(imagePath);
				imageItem.setMiddleImageUrl(imagePath);
				imageItem.setThumbnail(imagePath);
				imageItems.add(imageItem);
			}
			pcn.imageItems = imageItems;
		}

		pcn.updatetime = notices.getUpdatetime();
		pcn.sid = notices.getSid();

		List<ReplyCommentVo> replayComments = new ArrayList<>();
		List<CommonContent> replyMsgs = msgNotice.getComments();
		if (replyMsgs != null) {
			for (CommonContent notice : replyMsgs) {
				ReplyCommentVo rv = fromCommonContentToReplayComment(notice);
				// Comments that convert to null are left out.
				if (rv != null) {
					replayComments.add(rv);
				}
			}
		}

		pcn.replayComment = replayComments;
		pcn.isHaveRead = notices.isRead();
		pcn.departId = notices.getDepartId();
		pcn.isHaveNewComment = notices.isHasNewComment();

		return pcn;
	}

	/**
	 * Splits a sender string on the separator "#@#" into id, name, phone and icon, in that order.
	 * For example "u1#@#Ann" gives id "u1" and name "Ann". A string with more than four parts sets
	 * nothing, and a null string returns an empty MsgUserVo. String.split drops trailing empty
	 * parts, so "u1#@#" counts as one part.
	 */
	public static MsgUserVo getFromVo(String from) {
		MsgUserVo f = new MsgUserVo();
		if (from != null) {
			String[] infos = from.split("#@#");
			if (infos.length == 1) {
				f.id = infos[0];
			}
			if (infos.length == 2) {
				f.id = infos[0];
				f.name = infos[1];
			}
			if (infos.length == 3) {
				f.id = infos[0];
				f.name = infos[1];
				f.phone = infos[2];
			}
			if (infos.length == 4) {
				f.id = infos[0];
				f.name = infos[1];
				f.phone = infos[2];
				f.icon = infos[3];
			}
		}
		return f;
	}

	/**
	 * Converts a reply notice into a notice-center entry, choosing the layout by the type of the
	 * parent notice it answers. Both type strings must be NoticeType constant names, or valueOf
	 * throws IllegalArgumentException. A parent type other than APPROVE, PATIENT or MEDICALNOTE
	 * returns an entry with only the two types set.
	 */
	public static WorkNoticeCentersVo fromNoticesPoToCommentWorkNoticeCentersVo(NoticesPVo notices, NoticesPo parentNotices) {
		String parentNoticeType = parentNotices.getNtype();
		WorkNoticeCentersVo workNoticeCentersVo = new WorkNoticeCentersVo();
		workNoticeCentersVo.setNoticeType(NoticeType.valueOf(notices.getNtype()));

		workNoticeCentersVo.setParentNoticeType(NoticeType.valueOf(parentNoticeType));
		if (parentNoticeType.equals(NoticeType.APPROVE.toString())) {
			// The APPROVE branch expects the content to parse into a NoticeCenterMsgVo, since its
			// message is read without a null check.
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				workNoticeCentersVo.setReplyMsgId(ncMessageVo.getReplyMsgId());
				// The reply text lives in the inner message content as a CommonContent JSON
				// string, and its sender's name starts the title.
				CommonContent commonContent = JSONUtil.fromJson(ncMessageVo.getContent(), CommonContent.class);
				if (commonContent != null) {
					String comment = commonContent.message;
					// Trimmed text equal to "同意" (agree) or "拒绝" (refuse) gives an agreed or
					// refused title. Any other text, including null, gives a generic replied
					// title.
					if (comment != null && comment.trim().equals("同意")) {
						workNoticeCentersVo.setTitle(commonContent.from.name + "同意了您的申请.");
					} else if (comment != null && comment.trim().equals("拒绝")) {
						workNoticeCentersVo.setTitle(commonContent.from.name + "拒绝了您的申请.");
					} else {
						workNoticeCentersVo.setTitle(commonContent.from.name + "回复了您的申请.");
					}
				}
			}
		} else if (parentNoticeType.equals(NoticeType.PATIENT.toString())) {
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			// This replaces the type set from the reply record above, so patient replies always
			// show as PATIENT_CONFIRM.
			workNoticeCentersVo.setNoticeType(NoticeType.PATIENT_CONFIRM);
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				workNoticeCentersVo.setTitle(ncMessageVo.getContent());
				workNoticeCentersVo.setPatientId(ncMessageVo.getPatientId());
				// For patient replies the reply id is the message's msgId, whereas the APPROVE and
				// MEDICALNOTE branches use replyMsgId.
				workNoticeCentersVo.setReplyMsgId(ncMessageVo.getMsgId());
			}
		} else if (parentNoticeType.equals(NoticeType.MEDICALNOTE.toString())) {
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				workNoticeCentersVo.setReplyMsgId(ncMessageVo.getReplyMsgId());
				// The title names the parent note, so the parent's own content is parsed twice,
				// down to its PatientCommunicationNoticeContent, to read the note title.
				MsgNotice medicalMsgNotices = JSONUtil.fromJson(parentNotices.getContent(), MsgNotice.class);
				PatientCommunicationNoticeContent patientCommunicationNoticeContent = JSONUtil.fromJson(medicalMsgNotices.getMessage(),
						PatientCommunicationNoticeContent.class);
				CommonContent commonContent = JSONUtil.fromJson(ncMessageVo.getContent(), CommonContent.class);
				if (commonContent != null) {
					// Example result: a reply from Ann to the note "Ward round" gives the title
					// Ann回复了: 《Ward round》.
					workNoticeCentersVo.setTitle(commonContent.from.name + "回复了: 《" + patientCommunicationNoticeContent.getTitle() + "》");
					workNoticeCentersVo.setPatientId(ncMessageVo.getPatientId());
				}
			}
		}
		return workNoticeCentersVo;
	}

	/**
	 * Builds one notice-center list entry from a stored notice by branching on its ntype, which
	 * must name a NoticeType constant. DEPARTMENT, APPROVE, MEDICALNOTE and PATIENT reuse the full
	 * converters above. ADD_FRIEND, PATIENT_CONFIRM and all other types read a NoticeCenterMsgVo
	 * directly.
	 */
	public static WorkNoticeCentersVo fromNoticesPoToWorkNoticeCentersVo(NoticesPVo notices) {
		WorkNoticeCentersVo workNoticeCentersVo = new WorkNoticeCentersVo();
		NoticeType noticeType = NoticeType.valueOf(notices.getNtype());
		workNoticeCentersVo.setNoticeType(NoticeType.valueOf(notices.getNtype()));
		if (noticeType.equals(NoticeType.DEPARTMENT)) {
			// The owner name is read from the department view without a check, so this path
			// expects the inner message to parse and carry a sender.
			DepartMentNoticesVo departMentNoticesVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(notices);
			workNoticeCentersVo.setTitle(departMentNoticesVo.title);
			workNoticeCentersVo.setTime(departMentNoticesVo.createTime);
			workNoticeCentersVo.setFromInfo(departMentNoticesVo.owner.name);
			workNoticeCentersVo.setSid(departMentNoticesVo.getSid());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setIsNeedConfirm(departMentNoticesVo.isNeedConfirm);
			workNoticeCentersVo.setSure(departMentNoticesVo.sure);
			workNoticeCentersVo.setDepartId(departMentNoticesVo.departId);
		} else if (noticeType.equals(NoticeType.APPROVE)) {
			DepartMentNoticesVo departMentNoticesVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(notices);
			// Approval entries differ from department entries only by wrapping the title in 《》.
			workNoticeCentersVo.setTitle("《" + departMentNoticesVo.title + "》");
			workNoticeCentersVo.setTime(departMentNoticesVo.createTime);
			workNoticeCentersVo.setFromInfo(departMentNoticesVo.owner.name);
			workNoticeCentersVo.setSid(departMentNoticesVo.getSid());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setIsNeedConfirm(departMentNoticesVo.isNeedConfirm);
			workNoticeCentersVo.setSure(departMentNoticesVo.sure);
			workNoticeCentersVo.setDepartId(departMentNoticesVo.departId);

		} else if (noticeType.equals(NoticeType.MEDICALNOTE)) {

			PatientInfoCommunicationNoticesVo patientInfoCommunicationNoticesVo = TranslateDBObjToVo.fromNoticesPoToPCommunicationVo(notices);
			workNoticeCentersVo.setTitle("《" + patientInfoCommunicationNoticesVo.title + "》");
			workNoticeCentersVo.setTime(patientInfoCommunicationNoticesVo.createTime);
			workNoticeCentersVo.setFromInfo(patientInfoCommunicationNoticesVo.owner.name);
			workNoticeCentersVo.setSid(patientInfoCommunicationNoticesVo.sid);
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setDepartId(patientInfoCommunicationNoticesVo.departId);

		} else if (noticeType.equals(NoticeType.PATIENT)) {
			// fromNoticesPoToNotifyPatientVo returns null when the inner message does not parse,
			// and its fields are read here without a check.
			NotifyPatientVo notifyPatientVo = TranslateDBObjToVo.fromNoticesPoToNotifyPatientVo(notices);
			workNoticeCentersVo.setTitle(notifyPatientVo.title);
			workNoticeCentersVo.setTime(notifyPatientVo.createTime);
			workNoticeCentersVo.setFromInfo(notifyPatientVo.owner.name);
			workNoticeCentersVo.setSid(notifyPatientVo.sid);
			// The read flag is taken from the patient view, which copied it from the record, so it
			// matches notices.isRead().
			workNoticeCentersVo.setIsRead(notifyPatientVo.isHaveRead);
			workNoticeCentersVo.setDepartId(notifyPatientVo.departId);
		} else if (noticeType.equals(NoticeType.ADD_FRIEND)) {
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				workNoticeCentersVo.setTitle(ncMessageVo.getTitle());
				workNoticeCentersVo.setPatientId(ncMessageVo.getPatientId());
			}
		} else if (noticeType.equals(NoticeType.PATIENT_CONFIRM)) {
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				// Only PATIENT_CONFIRM entries carry the message's msgId as the reply id.
				workNoticeCentersVo.setReplyMsgId(ncMessageVo.getMsgId());
				workNoticeCentersVo.setTitle(ncMessageVo.getTitle());
				workNoticeCentersVo.setPatientId(ncMessageVo.getPatientId());
			}
		} else {
			// Every other type takes its title from the inner message content and also copies the
			// user, department id and the message id as the re-certification department id.
			NoticeCenterMsgVo noticeCenterMsgVo = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
			NCMessageVo ncMessageVo = noticeCenterMsgVo.getMessage();
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setTime(noticeCenterMsgVo.getTime());
			workNoticeCentersVo.setFromInfo(noticeCenterMsgVo.getFrom());
			workNoticeCentersVo.setSid(noticeCenterMsgVo.getId());
			workNoticeCentersVo.setIsRead(notices.isRead());
			workNoticeCentersVo.setOpertyType(notices.getOpertType());
			if (ncMessageVo != null) {
				workNoticeCentersVo.setTitle(ncMessageVo.getContent());
				workNoticeCentersVo.setPatientId(ncMessageVo.getPatientId());
				workNoticeCentersVo.setUser(ncMessageVo.getUser());
				workNoticeCentersVo.setDepartId(ncMessageVo.getDepartId());
				workNoticeCentersVo.setReCentificaionDeptId(ncMessageVo.getId());
			}

		}
		return workNoticeCentersVo;
	}

	/**
	 * Simpler entry builder that does not branch on type. The type, title, time, sender, sid and
	 * read flag all come from one parse of the content. When the content or its inner message is
	 * empty, it logs this and returns an entry with no fields set.
	 */
	public static WorkNoticeCentersVo fromNoticesPoToWorkNoticeCentersVo2(NoticesPVo notices) {

		NoticeCenterMsgVo msgNotice = JSONUtil.fromJson(notices.getContent(), NoticeCenterMsgVo.class);
		WorkNoticeCentersVo workNoticeCentersVo = new WorkNoticeCentersVo();

		if (msgNotice != null) {
			NCMessageVo ncMessageVo = msgNotice.getMessage();
			if (ncMessageVo != null) {
				workNoticeCentersVo.setNoticeType(msgNotice.getType());
				workNoticeCentersVo.setTitle(ncMessageVo.getContent());
				workNoticeCentersVo.setTime(msgNotice.getTime());
				workNoticeCentersVo.setFromInfo(msgNotice.getFrom());
				workNoticeCentersVo.setSid(msgNotice.getId());
				workNoticeCentersVo.setIsRead(notices.isRead());
			} else {
				LogUtil.d(TranslateDBObjToVo.class.getSimpleName(), "NCMessageVo 消息体为空.");
			}
		} else {
			LogUtil.d(TranslateDBObjToVo.class.getSimpleName(), "msgNotice 消息体为空.");
		}

		return workNoticeCentersVo;
	}

	/**
	 * Builds the department member picker. Each stored group becomes one unchecked group whose
	 * members come from map under the group's id. Two synthetic groups, all doctors and all
	 * nurses, are built from allDoctors and placed first. The signed-in user, read from shared
	 * preferences, is left out of every group.
	 */
	public static DepartMentUserList fromGroupModelDoctorModelToDepartMentUserList(List<GroupModel> groupModels,
			Map<String, List<DoctorModel>> map, List<DoctorModel> allDoctors) {
		// 忽略自身信息
		String userId = SharedPrefenceUtil.getString("userId", "");

		DepartMentUserList departMentUserList = new DepartMentUserList();
		List<DeptMembersGroup> groups = new ArrayList<>();
		for (GroupModel groupModel : groupModels) {
			DeptMembersGroup group = new DeptMembersGroup();
			group.setId(groupModel.getGroupId());
			group.setName(groupModel.getName());
			group.setOwner(groupModel.getOwner());
			group.setType(groupModel.getType() + "");
			group.setChecked(false);
			List<MemberGroupsVo> memberlist = new ArrayList<>();
			// Every group id is expected to have an entry in map, since the list is iterated
			// without a null check.
			List<DoctorModel> doctorModels = map.get(groupModel.getGroupId());
			for (DoctorModel doctorModel : doctorModels) {
				// Members whose doctor id equals the saved userId are skipped. With no saved id
				// the default is used, so only an id equal to it would be skipped.
				if (!doctorModel.getDoctorId().equals(userId)) {
					MemberGroupsVo memberItem = new MemberGroupsVo();
					memberItem.setId(doctorModel.getDoctorId());
					memberItem.setName(doctorModel.getName());
					memberItem.setChecked(false);
					memberItem.setUicon(doctorModel.getIcon());
					memberItem.setUid(doctorModel.getDoctorId());
					memberItem.setUname(doctorModel.getName());
					memberItem.setUphone(doctorModel.getPhone());
					memberItem.setUtype(doctorModel.getType());
					memberlist.add(memberItem);
				}
			}
			group.setMembers(memberlist);// 设置部门人员
			groups.add(group);
		}
		// 增加全科室
		DeptMembersGroup allDoctorgroup = new DeptMembersGroup();
		allDoctorgroup.setId("allDoctorgroup");
		allDoctorgroup.setName("科室所有医生");
		allDoctorgroup.setOwner("allDoctorgroup");
		allDoctorgroup.setType("allDoctor");
		allDoctorgroup.setChecked(false);
		List<MemberGroupsVo> allDoctorgroupMemberlist = new ArrayList<>();

		DeptMembersGroup allNurseGroup = new DeptMembersGroup();
		allNurseGroup.setId("allNurseGroup");
		allNurseGroup.setName("科室所有护士");
		allNurseGroup.setOwner("allNurseGroup");
		allNurseGroup.setType("allNurse");
		allNurseGroup.setChecked(false);
		List<MemberGroupsVo> allNurseGroupMemberlist = new ArrayList<>();

		for (DoctorModel doctorModel : allDoctors) {
			if (!doctorModel.getDoctorId().equals(userId)) {
				// Each doctor record is sorted by its type: 34 or 32 goes to the nurse group, 33
				// or 31 goes to the doctor group. Any other type joins neither synthetic group.
				if (doctorModel.getType() == 34 || doctorModel.getType() == 32) {
					MemberGroupsVo memberItem = new MemberGroupsVo();
					memberItem.setId(doctorModel.getDoctorId());
					memberItem.setName(doctorModel.getName());
					memberItem.setChecked(false);
					memberItem.setUicon(doctorModel.getIcon());
					memberItem.setUid(doctorModel.getDoctorId());
					memberItem.setUname(doctorModel.getName());
					memberItem.setUphone(doctorModel.getPhone());
					memberItem.setUtype(doctorModel.getType());
					allNurseGroupMemberlist.add(memberItem);
				} else if (doctorModel.getType() == 33 || doctorModel.getType() == 31) {
					MemberGroupsVo memberItem = new MemberGroupsVo();
					memberItem.setId(doctorModel.getDoctorId());
					memberItem.setName(doctorModel.getName());
					memberItem.setChecked(false);
					memberItem.setUicon(doctorModel.getIcon());
					memberItem.setUid(doctorModel.getDoctorId());
					memberItem.setUname(doctorModel.getName());
					memberItem.setUphone(doctorModel.getPhone());
					memberItem.setUtype(doctorModel.getType());
					allDoctorgroupMemberlist.add(memberItem);
				}
			}
		}

		allDoctorgroup.setMembers(allDoctorgroupMemberlist);
		allNurseGroup.setMembers(allNurseGroupMemberlist);

		// Inserting at 0 and then at 1 puts the doctor group first and the nurse group second, so
		// stored groups [A, B] become [all doctors, all nurses, A, B].
		groups.add(0, allDoctorgroup);
		groups.add(1, allNurseGroup);

		departMentUserList.setGroups(groups);
		return departMentUserList;
	}

	/**
	 * 转换评论实体 ，自定义匹配转换。
	 * 
	 * @param commonContent
	 * @return
	 */
	public static ReplyCommentVo fromCommonContentToReplayComment(CommonContent commonContent) {
		// Returns null for a null input, and also when copying throws. Otherwise it copies sender,
		// receiver, content, time and message. Callers either skip nulls or add them to their
		// lists.
		ReplyCommentVo vo = null;
		if (commonContent != null) {
			try {
				vo = new ReplyCommentVo();
				if (commonContent.from != null) {
					vo.from = commonContent.from;
				}
				if (commonContent.to != null) {
					vo.to = commonContent.to;
				}
				vo.content = commonContent.content;
				vo.time = commonContent.time;
				vo.message = commonContent.message;
			} catch (Exception e) {
				e.printStackTrace();
				vo = null;
			}
		} else {
			vo = null;
		}
		return vo;
	}
	
	/**
	 * 翻译XkmPo 子类对象数据。
	 * @param newOne
	 * @param oldOne
	 * @return
	 */
	public static XkmPo translateXkmPoFromOldOneToNew(XkmPo newOne, XkmPo oldOne) {
		// Both arguments must be NoticesPo instances, or the casts throw ClassCastException. The
		// old record is updated in place and returned, so its identity is kept and its fields take
		// the new values.
		NoticesPo newItem = (NoticesPo) newOne;
		NoticesPo oldItem = (NoticesPo) oldOne;
		// 内容未变化时视为已读
		boolean sameContent = newItem.content.equals(oldItem.content);
		oldItem.setContent(newItem.getContent());
		oldItem.setNtype(newItem.getNtype());
		
		if(sameContent){
			oldItem.setIsRead(true);
		}else{
			
			oldItem.setIsRead(false);
		}
		
		oldItem.setSid(newItem.getSid());
		oldItem.setStatus(newItem.getStatus());
		oldItem.setUpdatetime(newItem.getUpdatetime());
		return oldItem;
	}
	/**
	 * 校验系统消息数据中的，待更新或者增加的数据。
	 *  dataSource 一定要包含全部数据。
	 * @param dataSource
	 * @param newDepartMentNotices
	 * @return
	 */
	public static List<DepartMentNoticesVo> validateAvailableDepartMentNoticesVo(List<DepartMentNoticesVo> dataSource,
			List<DepartMentNoticesVo> newDepartMentNotices) {
		// Removes from newDepartMentNotices every notice whose sid matches a sid in dataSource.
		// The passed list is changed in place and returned. For example, new sids [a, b, c]
		// against source sids [b] leave [a, c].
		List<DepartMentNoticesVo> delNoticesPo = new ArrayList<>();
		for(DepartMentNoticesVo item : newDepartMentNotices){
			for(DepartMentNoticesVo sourceItem : dataSource){
				if(item.getSid().equals(sourceItem.getSid())){
					// A notice that matches several source items is added more than once;
					// removeAll still removes it.
					delNoticesPo.add(item);
				}
			}
		}
		// removeAll matches by the notices' equals method, not by sid, so the result depends on
		// how DepartMentNoticesVo defines equality.
		newDepartMentNotices.removeAll(delNoticesPo);
		return newDepartMentNotices;
	}
	/**
	 * SendMsgNotice 向 MsgNotice转换。
	 * @param sendMsgNotice
	 * @return
	 */
	public static MsgNotice translateSendMsgNoticeToMsgNotice(SendMsgNotice sendMsgNotice){
		// Maps an outgoing notice back to the stored message shape, keeping the common fields as
		// they are.
		MsgNotice msgNotice = new MsgNotice();
		msgNotice.setId(sendMsgNotice.getId());
		msgNotice.setComments(sendMsgNotice.getComments());
		msgNotice.setTime(sendMsgNotice.getTime());
		msgNotice.setDels(sendMsgNotice.getDels());
		msgNotice.setDepartId(sendMsgNotice.getDepartId());
		msgNotice.setFlag(sendMsgNotice.isFlag());
		msgNotice.setMessage(sendMsgNotice.getMessage());
		msgNotice.setSure(sendMsgNotice.getSure());
		msgNotice.setType(sendMsgNotice.getType());
		
		// The outgoing form carries only a sender id string, so the MsgUserVo built here has its
		// id and nothing else.
		String fromId = sendMsgNotice.getFrom();
		MsgUserVo from = new MsgUserVo();
		from.id = fromId;
		msgNotice.setFrom(from);
		
		Set<String> tos = sendMsgNotice.getTo();
		
		List<MsgUserVo> msgUserVosets = new ArrayList<>();
		// Each recipient id in the set becomes a MsgUserVo holding only that id, in the set's
		// iteration order; the set must not be null.
		for(String toId : tos){
			MsgUserVo toUser = new MsgUserVo();
			toUser.id = toId;
			msgUserVosets.add(toUser);
		}
		msgNotice.setTo(msgUserVosets);
		return msgNotice;
	}
	/**
	 * SendCommonContent 向 CommonContent转换。
	 * @param sendCommonContent
	 * @return
	 */
	public static CommonContent translateSendCommonContentToCommonContent(SendCommonContent sendCommonContent){
		// Copies a reply's message, text, time and id. The sender and receiver id strings are
		// wrapped in new MsgUserVo objects that hold only the id.
		CommonContent commonContent = new CommonContent();
		commonContent.message = sendCommonContent.message;
		MsgUserVo fromUser = new MsgUserVo();
		fromUser.id = sendCommonContent.from;
		commonContent.from = fromUser;
		
		MsgUserVo toUser = new MsgUserVo();
		toUser.id = sendCommonContent.to;
		commonContent.to = toUser;
		
		commonContent.content = sendCommonContent.content;
		commonContent.time = sendCommonContent.time;
		commonContent.id = sendCommonContent.id;
		return commonContent;
	}
	
	/**
	 * 转换sureVos
	 * @param msgUserSets
	 * @return
	 */
	public static List<SureVo> translateMsgUserVosToSureVos(Set<MsgUserVo> msgUserSets){
		// Turns each user into a SureVo that starts unconfirmed. The list follows the set's
		// iteration order, so a HashSet gives no fixed order.
		List<SureVo> sureVos = new ArrayList<>();
		Iterator<MsgUserVo> msgUserVos =  msgUserSets.iterator();
		while(msgUserVos.hasNext()){
			MsgUserVo msgUserVo = msgUserVos.next();
			SureVo sureVo = new SureVo();
			sureVo.setSure(false);
			sureVo.setType(msgUserVo.type);
			sureVo.setName(msgUserVo.name);
			sureVo.setId(msgUserVo.id);
			sureVo.setIcon(msgUserVo.icon);
			sureVo.setNickname(msgUserVo.nickname);
			sureVo.setPhone(msgUserVo.phone);
			sureVos.add(sureVo);
		}
		return sureVos;
		
	}
	
	/**
	 * 病人转换
	 * @param patientInfo
	 * @return
	 */
	public static  SureVo translatePatientToSureVo(PatientInfo patientInfo){
		// Builds an unconfirmed SureVo from a patient; the type is always 2, whatever the patient
		// holds.
		SureVo sureVo = new SureVo();
		sureVo.setSure(false);
		sureVo.setIcon(patientInfo.getIcon());
		sureVo.setNickname(patientInfo.getNickname());
		sureVo.setId(patientInfo.getId());
		sureVo.setPhone(patientInfo.getPhone());
		sureVo.setName(patientInfo.getName());
		sureVo.setType(2);
		return sureVo;
	}
	/**
	 * 成员转换
	 * @param memberGroupsVo
	 * @return
	 */
	public static  SureVo translateMemberGroupsVoToSure(MemberGroupsVo memberGroupsVo){
		// Builds an unconfirmed SureVo from a picker member, using the member's id and name rather
		// than uid and uname, and setting type 2.
		SureVo sureVo = new SureVo();
		sureVo.setSure(false);
		sureVo.setIcon(memberGroupsVo.getUicon());
		sureVo.setNickname(memberGroupsVo.getUnickname());
		sureVo.setId(memberGroupsVo.getId());
		sureVo.setPhone(memberGroupsVo.getUphone());
		sureVo.setName(memberGroupsVo.getName());
		sureVo.setType(2);
		return sureVo;
	}
	
	/**
	 * 医生转换
	 * @param doctorModel
	 * @return
	 */
	public static  SureVo translateDoctorModelVoToSure(DoctorModel doctorModel){
		// The doctor's name fills both name and nickname, and the type is copied from the doctor
		// record.
		SureVo sureVo = new SureVo();
		sureVo.setSure(false);
		sureVo.setIcon(doctorModel.getIcon());
		sureVo.setNickname(doctorModel.getName());
		sureVo.setId(doctorModel.getDoctorId());
		sureVo.setPhone(doctorModel.getPhone());
		sureVo.setName(doctorModel.getName());
		sureVo.setType(doctorModel.getType());
		return sureVo;
	}
	
	

	/**
	 * ContactItem转换为ContactsPo
	 * @param contactItem
	 * @return
	 */
	public static ContactsPo translateContactItemToContactsPo(ContactItem contactItem,int type){
		// The contact id fills both sid and userid, and the caller's type argument is stored as
		// fType.
		ContactsPo contactsPo = new ContactsPo();
		contactsPo.setSid(contactItem.getId());
		contactsPo.setName(contactItem.getName());
		contactsPo.setNickname(contactItem.getNickname());
		contactsPo.setPhone(contactItem.getPhone());
		contactsPo.setDepart(contactItem.getDepart());
		contactsPo.setfType(type);
		contactsPo.setIcon(contactItem.getIcon());
		contactsPo.setImid(contactItem.getImid());
		contactsPo.setImpass(contactItem.getImpass());
		contactsPo.setLogon(contactItem.isLogon());
		contactsPo.setStatus(contactItem.getStatus());
		contactsPo.setUserid(contactItem.getId());
		return contactsPo;
	}
	
	
	/**
	 * 转换MyPatientModel为PatientInfo
	 * @param myPatientModel
	 * @return
	 */
	public static PatientInfo fromMyPatientModelToPatientInfo(MyPatientModel myPatientModel){
		// The patient's name fills both nickname and name. Unlike the PatientModel version below,
		// islend is not set.
		PatientInfo patientInfo = new PatientInfo();
		patientInfo.setNickname(myPatientModel.getName());
		patientInfo.setName(myPatientModel.getName());
		patientInfo.setBed(myPatientModel.getBed());
		patientInfo.setIcon(myPatientModel.getIcon());
		patientInfo.setId(myPatientModel.getPatientId());
		patientInfo.setImid(myPatientModel.getImid());
		patientInfo.setIntime(myPatientModel.getIntime());
		patientInfo.setNote(myPatientModel.getNote());
		patientInfo.setMain(myPatientModel.getMain());
		patientInfo.setOuttime(myPatientModel.getOuttime());
		patientInfo.setPhone(myPatientModel.getPhone());
		return patientInfo;
	}
	/**
	 * Same mapping as the MyPatientModel version, plus the islend flag.
	 */
	public static PatientInfo fromPatientModelToPatientInfo(PatientModel patientModel){
		PatientInfo patientInfo = new PatientInfo();
		patientInfo.setNickname(patientModel.getName());
		patientInfo.setName(patientModel.getName());
		patientInfo.setBed(patientModel.getBed());
		patientInfo.setIcon(patientModel.getIcon());
		patientInfo.setId(patientModel.getPatientId());
		patientInfo.setImid(patientModel.getImid());
		patientInfo.setIntime(patientModel.getIntime());
		patientInfo.setIslend(patientModel.islend());
		patientInfo.setNote(patientModel.getNote());
		patientInfo.setMain(patientModel.getMain());
		patientInfo.setOuttime(patientModel.getOuttime());
		patientInfo.setPhone(patientModel.getPhone());
		return patientInfo;
	}
	
	/**
	 * Copies id, name, type, icon, imid, nickname and phone; the confirmation flag is not carried
	 * over.
	 */
	public static MsgUserVo fromSureVoToMsgUserVo(SureVo sureVo){
		MsgUserVo msgUserVo = new MsgUserVo();
		msgUserVo.id = sureVo.getId();
		msgUserVo.name = sureVo.getName();
		msgUserVo.type = sureVo.getType();
		msgUserVo.icon = sureVo.getIcon();
		msgUserVo.imid = sureVo.getImid();
		msgUserVo.nickname = sureVo.getNickname();
		msgUserVo.phone = sureVo.getPhone();
		return msgUserVo;
	}
}
