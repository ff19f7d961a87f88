package com.zensara.xkm.entity;

/**
 * An uploaded image: tag is the upload's start tag (elapsed-realtime digits), url where it is now.
 * The natural order is the order the uploads were started in.
 */
public class ImgUploaded implements Comparable<ImgUploaded> {

	private String tag;
	private String url;

	public ImgUploaded(String tag, String url) {
		this.tag = tag;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int compareTo(ImgUploaded another) {
		try {
			long l = Long.parseLong(tag);
			long r = Long.parseLong(another.tag);
			return l < r ? -1 : (l == r ? 0 : 1);
		} catch (NumberFormatException e) {
			return String.valueOf(tag).compareTo(String.valueOf(another.tag));
		}
	}
}
