/*
 * Response bean with a list of MedicalNoteVo entries, a list of strings under notedels and a long
 * time, all through plain getters and setters.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class MedicalNoteListVo extends BaseVo {

	private long time;
	private List<MedicalNoteVo> notes;
	private List<String> notedels;

	public List<String> getNotedels() {
		return notedels;
	}

	public void setNotedels(List<String> notedels) {
		this.notedels = notedels;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<MedicalNoteVo> getNotes() {
		return notes;
	}

	public void setNotes(List<MedicalNoteVo> notes) {
		this.notes = notes;
	}

}
