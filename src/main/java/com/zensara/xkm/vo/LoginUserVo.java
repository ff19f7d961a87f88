/*
 * version is filled once in the constructor from the package manager and has no setter; phone and
 * password are set afterwards.
 */
package com.zensara.xkm.vo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Login request: the phone, the password (the SMS code) and the app's version name.
 */
public class LoginUserVo {

	private String phone;
	private String password;
	private String version;

	public LoginUserVo(Context context) {
		try {
			// Looks up this app's own package with flags 0; the versionName read here can itself
			// be null if the manifest declares none.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the trace is printed and version stays null, so the object is
			// still built.
			e.printStackTrace();
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVersion() {
		return version;
	}
}
