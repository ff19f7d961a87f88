/*
 * Describes one selectable entry of a picker list, filled through setters and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * nine fields in the same order: five strings, two ints, then two flags. A field added to one must
 * be added to the other at the same position, or every later value is read shifted.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person or group picked for a chat: tag holds the IM id, flag marks a group header.
 */
public class SelectItem implements Parcelable {

	private String itemId;
	private String name;
	private String icon;
	private String tag;
	private String owner;
	private int type;
	private int flag;
	/**
	 * first and last default to false; nothing here derives them from the item's position in a
	 * list.
	 */
	private boolean first;
	private boolean last;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public SelectItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in SelectItem(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.itemId);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeString(this.tag);
		dest.writeString(this.owner);
		dest.writeInt(this.type);
		dest.writeInt(this.flag);
		// The two booleans go out as single bytes, 1 or 0, and the reader maps any nonzero byte
		// back to true.
		dest.writeByte(first ? (byte) 1 : (byte) 0);
		dest.writeByte(last ? (byte) 1 : (byte) 0);
	}

	protected SelectItem(Parcel in) {
		this.itemId = in.readString();
		this.name = in.readString();
		this.icon = in.readString();
		this.tag = in.readString();
		this.owner = in.readString();
		this.type = in.readInt();
		this.flag = in.readInt();
		this.first = in.readByte() != 0;
		this.last = in.readByte() != 0;
	}

	/**
	 * Android finds this static CREATOR by name when rebuilding a SelectItem; newArray only
	 * allocates, leaving every slot null.
	 */
	public static final Creator<SelectItem> CREATOR = new Creator<SelectItem>() {
		@Override
		public SelectItem createFromParcel(Parcel source) {
			return new SelectItem(source);
		}

		@Override
		public SelectItem[] newArray(int size) {
			return new SelectItem[size];
		}
	};
}
