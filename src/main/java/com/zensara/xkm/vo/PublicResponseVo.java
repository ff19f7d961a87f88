/*
 * Adds five string fields to those of BaseVo. Which fields are filled depends on the reply, and
 * any field left unset stays null.
 */
package com.zensara.xkm.vo;

/**
 * Reply that carries a created id, the SMS code (code) or the new IM account.
 */
public class PublicResponseVo extends BaseVo {

	private String code;
	private String id;
	private String departId;
	/**
	 * imid and impass are filled together when the reply carries an IM account.
	 */
	private String imid;
	private String impass;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getImpass() {
		return impass;
	}

	public void setImpass(String impass) {
		this.impass = impass;
	}

}
