/*
 * Holds one entry of a medical note parsed from the server's JSON, ignoring unknown keys, together
 * with a check flag that is only kept on the phone.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An entry of a medical note; time is "yyyy-MM-dd", content the JSON text of a PublicContent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicalNoteItem implements Serializable {

	private String id;
	private String noteId;
	private String type;
	private String time;
	private String content;
	/**
	 * isChecked defaults to false. Its setter is named setIsChecked while its getter is isChecked.
	 */
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
