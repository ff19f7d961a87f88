/*
 * A name paired with a selection flag that starts unchecked.
 */
package com.zensara.xkm.vo;

public class ChoosePatientVo {
	public String name;
	public boolean isChecked = false;

}
