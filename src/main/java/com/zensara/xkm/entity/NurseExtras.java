/*
 * Holds one nurse's id and name, with a list of JobRecordModel entries parsed from the server's
 * JSON. Unknown keys are ignored, and extras stays null if its key is missing.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.db.model.JobRecordModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NurseExtras {

	private String id;
	private String name;
	/**
	 * The list is stored as Jackson builds it; these JobRecordModel objects are not saved to the
	 * database here.
	 */
	private List<JobRecordModel> extras;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<JobRecordModel> getExtras() {
		return extras;
	}

	public void setExtras(List<JobRecordModel> extras) {
		this.extras = extras;
	}

}
