/*
 * Serializable holder whose sixteen fields are set and read independently. It nests a
 * MedicalNoteVo as documents, a PatientInfo, the receivers as MsgUserVo entries and forward
 * history entries. Unknown JSON keys are skipped, so bodies with extra keys still parse. For Java
 * serialization to work, every nested type held in a non-null field must itself be serializable.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.entity.PatientInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a MEDICALNOTE notice (a patient's condition handed over to colleagues).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientCommunicationNoticeContent implements Serializable {

	private String title;
	private String content;
	private String comment;
	private String doctorId;
	private String doctorName;
	private String doctorIcon;
	/**
	 * A raw int that reads 0 when absent.
	 */
	private int doctorType;
	private String doctorDeptId;
	private String departName;
	/**
	 * A long that reads 0 when absent.
	 */
	private long sendtime;
	/**
	 * Reads false when absent; isJiaji and setJiaji expose it as the property jiaji.
	 */
	private boolean jiaji;
	/**
	 * Plain strings kept by reference; null until set.
	 */
	private List<String> imageUrls;
	/**
	 * A whole MedicalNoteVo, so the note and its items travel inside this body.
	 */
	private MedicalNoteVo documents;
	private PatientInfo patient;
	/**
	 * Kept by reference and null until set.
	 */
	private List<MsgUserVo> receivers;
	/**
	 * Public and also given accessors; the field and the getter share the name forwardHistorys, so
	 * Jackson treats them as one property.
	 */
	public List<ForwardHistoryVo> forwardHistorys;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorIcon() {
		return doctorIcon;
	}

	public void setDoctorIcon(String doctorIcon) {
		this.doctorIcon = doctorIcon;
	}

	public int getDoctorType() {
		return doctorType;
	}

	public void setDoctorType(int doctorType) {
		this.doctorType = doctorType;
	}

	public String getDoctorDeptId() {
		return doctorDeptId;
	}

	public void setDoctorDeptId(String doctorDeptId) {
		this.doctorDeptId = doctorDeptId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public boolean isJiaji() {
		return jiaji;
	}

	public void setJiaji(boolean jiaji) {
		this.jiaji = jiaji;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public MedicalNoteVo getDocuments() {
		return documents;
	}

	public void setDocuments(MedicalNoteVo documents) {
		this.documents = documents;
	}

	public PatientInfo getPatient() {
		return patient;
	}

	public void setPatient(PatientInfo patient) {
		this.patient = patient;
	}

	public List<MsgUserVo> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<MsgUserVo> receivers) {
		this.receivers = receivers;
	}

	public List<ForwardHistoryVo> getForwardHistorys() {
		return forwardHistorys;
	}

	public void setForwardHistorys(List<ForwardHistoryVo> forwardHistorys) {
		this.forwardHistorys = forwardHistorys;
	}

}
