/*
 * Bundles the content of one share as plain fields: title, text, image, link, site and address.
 * There are no checks, so whatever a caller sets is passed on unchanged.
 */
package com.zensara.xkm.entity;

public class ShareEntity {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	/**
	 * The image can be given as imageUrl or as imageResId; an unset resource id stays 0, and this
	 * class does not choose between the two.
	 */
	private int imageResId;
	private String url;
	private String site;
	private String siteUrl;
	private String address;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
