/*
 * Notice bean with id, parent id, owner, message and reply strings. The nested Msg class infers a
 * kind code from which of its parts are filled.
 */
package com.zensara.xkm.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeContent {
	private String owner;
	private List<String> reply;
	private String id;
	private String parentId;
	private String msg;
	private String content;
	
	public String getContent() {
		return "content1";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public List<String> getReply() {
		
		// A null list yields a new empty ArrayList on each call, so adding to the returned list
		// does not change the stored reply field.
		return reply==null?new ArrayList<String>():reply;
	}
	public void setReply(List<String> reply) {
		this.reply = reply;
	}
	
	
	public static class Msg {

		public static final int TYPE_TEXT_ONLY = 1;
		public static final int TYPE_IMAGE_ONLY = 2;
		public static final int TYPE_AUDIO_ONLY = 3;
		public static final int TYPE_TEXT_IMAGE = 4;
		public static final int TYPE_TEXT_AUDIO = 5;
		
		private int type;
		public String text;
		public String audioUrl;
		public List<String> imgUrls;
		
		public String title;
		
		
		// Derived from the filled parts; falls back to the stored type otherwise
		public int getType() {
			// Text present: any image URL gives TEXT_IMAGE (4), even with audio; otherwise audio
			// gives TEXT_AUDIO (5), and no audio gives TEXT_ONLY (1).
			if(!TextUtils.isEmpty(text)) {
				if(imgUrls==null||imgUrls.isEmpty()) {
					if(TextUtils.isEmpty(audioUrl)) {
						return TYPE_TEXT_ONLY;
					} else {
						return TYPE_TEXT_AUDIO;
					}
				} else {
					return TYPE_TEXT_IMAGE;
				}
			} else {
				// No text: images without audio give IMAGE_ONLY (2), and audio alone gives
				// AUDIO_ONLY (3). Images plus audio, or nothing at all, return the stored type.
				if(imgUrls!=null && !imgUrls.isEmpty()) {
					if(TextUtils.isEmpty(audioUrl)) {
						return TYPE_IMAGE_ONLY;
					}
				} else if(!TextUtils.isEmpty(audioUrl)) {
					return TYPE_AUDIO_ONLY;
				}
			}
			return type;
		}

		
		
	}
}
