package com.zensara.xkm.ui.db.po;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * Base of the locally stored rows: sid is the server's id of the row (a notice's or a contact's),
 * by which the DAOs find and update it.
 */
public abstract class XkmPo extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "sid")
	public String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
