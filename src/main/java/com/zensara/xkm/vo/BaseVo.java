package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the server's replies: responseMsg "1" means success; any other text is the error to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseVo {

	private String responseMsg;

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

}
