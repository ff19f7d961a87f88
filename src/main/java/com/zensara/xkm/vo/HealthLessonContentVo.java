/*
 * Response on top of BaseVo carrying one content string, null until set.
 */
package com.zensara.xkm.vo;

public class HealthLessonContentVo extends BaseVo {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
