/*
 * Stores one patient row in the xkm_my_patient table through ActiveAndroid, and reads from JSON
 * through Jackson with the JSON id mapped to patientId. It can also be written to and rebuilt from
 * an Android Parcel. patientId and doctorId form one unique group, so saving a row whose pair is
 * already present replaces the old row. setName derives sortLetter and sortOrder from the name's
 * spelling, but the parcel constructor assigns name directly and skips that derivation.
 */
package com.zensara.xkm.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensara.xkm.entity.CharacterParser;

@Table(id = "_id", name = "xkm_my_patient")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPatientModel extends Model implements Parcelable {

	@Column(name = "patient_id", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
	@JsonProperty("id")
	private String patientId;
	@Column(name = "doctor_id", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
	private String doctorId;
	@Column(name = "name")
	private String name;// 名称
	@Column(name = "phone")
	private String phone;// 电话
	@Column(name = "icon")
	private String icon;// 头像
	@Column(name = "consultable")
	private boolean ison;// 是否会诊
	@Column(name = "main_doctor")
	private String main;// 主管医生
	@Column(name = "bed_num")
	private String bed;// 床号
	@Column(name = "in_time")
	private long intime;
	@Column(name = "out_time")
	private long outtime;
	@Column(name = "server_time")
	private long serverTime;// 服务器的最后更新时间
	@Column(name = "status")
	private int status;// 状态

	@Column(name = "sort_order")
	private int sortOrder;
	/**
	 * setName overwrites this field, while setSortLetter changes it without touching sortOrder.
	 */
	@Column(name = "sort_letter")
	private String sortLetter;// 短名称

	@Column(name = "note")
	private String note;

	@Column(name = "logon")
	private boolean logon;

	/**
	 * Neither a column nor a JSON property, and not parceled either, so the flag lives only in
	 * memory.
	 */
	@JsonIgnore
	// 记录是否被选中
	private boolean checked;

	@Column(name = "out_state")
	private int out;

	@Column(name = "im_id")
	private String imid;

	
	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public MyPatientModel() {
	}

	public String getName() {
		return name;
	}

	/**
	 * For example, a spelling of wang gives sortLetter W and sortOrder 87. A null name, an empty
	 * spelling or a first character outside A to Z all give # and 200, which places the patient
	 * after all lettered ones.
	 */
	public void setName(String name) {
		this.name = name;
		CharacterParser characterParser = CharacterParser.getInstance();
		// 汉字转换成拼音
		String pinyin = name == null ? null : characterParser.getSelling(name);
		// A null or empty spelling sorts under "#".
		String sortString = (pinyin == null || pinyin.isEmpty()) ? "#" : pinyin.substring(0, 1).toUpperCase();

		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			this.sortLetter = sortString.toUpperCase();
		} else {
			this.sortLetter = "#";
		}
		if ("#".equals(sortLetter)) {
			sortOrder = 200;
		} else {
			sortOrder = sortLetter.charAt(0);
		}

	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getIntime() {
		return intime;
	}

	public void setIntime(long intime) {
		this.intime = intime;
	}

	public boolean ison() {
		return ison;
	}

	public void setIson(boolean ison) {
		this.ison = ison;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getOuttime() {
		return outtime;
	}

	public void setOuttime(long outtime) {
		this.outtime = outtime;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOut() {
		return out;
	}

	public void setOut(int out) {
		this.out = out;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side without the other shifts every later read.
	 */
	protected MyPatientModel(Parcel in) {
		patientId = in.readString();
		doctorId = in.readString();
		name = in.readString();
		phone = in.readString();
		icon = in.readString();
		// Booleans travel as one byte, 1 for true and 0 for false.
		ison = in.readByte() != 0;
		main = in.readString();
		bed = in.readString();
		intime = in.readLong();
		outtime = in.readLong();
		serverTime = in.readLong();
		status = in.readInt();
		note = in.readString();
		logon = in.readByte() != 0;
		out = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Fifteen fields are written. sortOrder, sortLetter, checked and imid are not, so an object
	 * rebuilt from the parcel has 0, null, false and null for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(patientId);
		dest.writeString(doctorId);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(icon);
		dest.writeByte((byte) (ison ? 1 : 0));
		dest.writeString(main);
		dest.writeString(bed);
		dest.writeLong(intime);
		dest.writeLong(outtime);
		dest.writeLong(serverTime);
		dest.writeInt(status);
		dest.writeString(note);
		dest.writeByte((byte) (logon ? 1 : 0));
		dest.writeInt(out);
	}

	/**
	 * Android uses this static CREATOR to rebuild objects, and arrays of them, from a parcel, so
	 * it must stay public static final under this name.
	 */
	public static final Parcelable.Creator<MyPatientModel> CREATOR = new Parcelable.Creator<MyPatientModel>() {
		@Override
		public MyPatientModel createFromParcel(Parcel in) {
			return new MyPatientModel(in);
		}

		@Override
		public MyPatientModel[] newArray(int size) {
			return new MyPatientModel[size];
		}
	};
}
