/*
 * Plain holder for an account, a password and a nick string, each null until set, with no
 * validation or behaviour.
 */
package com.zensara.xkm.vo;

public class IMAccountInfo {

	private String account;
	private String password;
	private String nick;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

}
