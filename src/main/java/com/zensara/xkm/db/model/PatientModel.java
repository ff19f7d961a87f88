/*
 * Stores a patient row in the xkm_patient table through ActiveAndroid, is filled from JSON by
 * Jackson, and travels between Android components as a Parcelable. setName also derives sortLetter
 * and sortOrder, which are used for alphabetical grouping, so those two fields follow whatever
 * name was set last. equals and hashCode use patientId alone, while database uniqueness combines
 * the patient, doctor and department ids. writeToParcel and the Parcel constructor must keep the
 * same field order; imid, bedOrder and outState are not written, so a copy read back from a Parcel
 * holds their default values.
 */
package com.zensara.xkm.db.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensara.xkm.entity.CharacterParser;

/**
 * Rows use _id as their primary key column, and ignoreUnknown lets Jackson skip JSON properties
 * that have no matching field instead of failing.
 */
@Table(name = "xkm_patient", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientModel extends Model implements Parcelable{

    /**
     * patient_id, doctor_id and depart_id share uniqueGroups group1, so saving a row that repeats
     * all three values replaces the existing row rather than adding a second one; the JSON key
     * "id" is read into this field.
     */
    @Column(name = "patient_id",uniqueGroups = { "group1" },onUniqueConflicts = Column.ConflictAction.REPLACE)
    @JsonProperty("id")
    private String patientId;

    @Column(name = "doctor_id",uniqueGroups = { "group1" },onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String doctorId;
    @Column(name = "name")
    private String name;
    @Column(name = "phone")
    private String phone;
    @Column(name = "icon")
    private String icon;
    @Column(name = "consultable")
    private boolean ison;
    @Column(name = "main_doctor")
    private String main;

    @Column(name = "bed_num")
    private String bed;

    @Column(name = "islend")
    private boolean islend;
    @Column(name = "in_time")
    private long intime;
    @Column(name = "out_time")
    private long outtime;

    @Column(name = "server_time")
    private long serverTime;

    @Column(name = "status")
    private int status;

    /**
     * Normally filled by setName rather than set directly; "#" marks a name whose first letter is
     * not A to Z.
     */
    @Column(name = "sort_letter")
    private String sortLetter;

    /**
     * Holds the character code of sortLetter, or 200 for "#", so ascending order puts letters
     * first and the "#" group after them.
     */
    @Column(name = "sort_order")
    private int sortOrder;

    @Column(name = "depart_id",uniqueGroups = { "group1" },onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String departId;
    @Column(name = "note")
    private String note;
    @Column(name = "logon")
    private boolean logon;
    @Column(name = "updatetime")
    private long updatetime;

    @Column(name = "bed_order")
    private int bedOrder;

    @Column(name = "im_id")
    private String imid;

    @Column(name = "out_state")
    private int out;

    @JsonIgnore
    private int outState;

    /**
     * The no-argument constructor lets ActiveAndroid and Jackson create an empty instance before
     * filling its fields.
     */
    public PatientModel() {
    }


    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public int getBedOrder() {
        return bedOrder;
    }

    public void setBedOrder(int bedOrder) {
        this.bedOrder = bedOrder;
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

    public String getBed() {
        return bed;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getIcon() {
        return icon;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public long getServerTime() {
        return serverTime;
    }
    
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
    
    public long getIntime() {
        return intime;
    }
    
    public void setIntime(long intime) {
        this.intime = intime;
    }
    
    public boolean islend() {
        return islend;
    }
    
    public void setIslend(boolean islend) {
        this.islend = islend;
    }
    
    public boolean ison() {
        return ison;
    }
    
    public void setIson(boolean ison) {
        this.ison = ison;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;

        // A null or empty name leaves sortLetter and sortOrder at their previous values.
        if(!TextUtils.isEmpty(name)){
            // Takes the first character of what CharacterParser returns for the name and
            // uppercases it; substring(0, 1) needs that result to be non-empty.
            sortLetter = CharacterParser.getInstance().getSelling(name).substring(0, 1)
                    .toUpperCase();

            // Anything outside A to Z, such as a digit or a symbol, goes into the "#" bucket.
            if (!sortLetter.matches("[A-Z]")) {
                sortLetter = "#";
            }

            // Example: if the parser output starts with "b", sortLetter becomes "B" and sortOrder
            // 66; a leading "3" gives "#" and 200, which sorts after "Z" at 90.
            if("#".equals(sortLetter)){
                sortOrder = 200;
            } else {
                sortOrder = (int) sortLetter.charAt(0);
            }
        }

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
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public String getDoctorId() {
        return doctorId;
    }
    
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
    
    
    public String getDepartId() {
        return departId;
    }
    
    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public int getOut() {
        return out;
    }

    public void setOut(int out) {
        this.out = out;
    }

    public int getOutState() {
        return outState;
    }

    public void setOutState(int outState) {
        this.outState = outState;
    }

    /**
     * Built only from patientId to stay consistent with equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((patientId == null) ? 0 : patientId.hashCode());
        return result;
    }
    
    /**
     * Two instances with the same patientId are equal even if their doctor or department differ,
     * two with null ids are equal, and the getClass check makes instances of a subclass unequal to
     * this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PatientModel other = (PatientModel) obj;
        if (patientId == null) {
            if (other.patientId != null)
                return false;
        } else if (!patientId.equals(other.patientId))
            return false;
        return true;
    }

    /**
     * Prints only some fields; main, serverTime, sortOrder, departId, note, logon, bedOrder, imid,
     * out and outState are left out.
     */
    @Override
    public String toString() {
        return "PatientModel{" +
                "bed='" + bed + '\'' +
                ", patientId='" + patientId + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", icon='" + icon + '\'' +
                ", ison=" + ison +
                ", islend=" + islend +
                ", intime=" + intime +
                ", outtime=" + outtime +
                ", status=" + status +
                ", sortLetter='" + sortLetter + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", updatetime='" + updatetime + '\'' +
                '}';
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must be matched by a read of the same type at the same position in the
        // Parcel constructor; reordering or adding on one side only shifts every later field.
        dest.writeString(this.patientId);
        dest.writeString(this.doctorId);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.icon);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte(ison ? (byte) 1 : (byte) 0);
        dest.writeString(this.main);
        dest.writeString(this.bed);
        dest.writeByte(islend ? (byte) 1 : (byte) 0);
        dest.writeLong(this.intime);
        dest.writeLong(this.outtime);
        dest.writeLong(this.serverTime);
        dest.writeInt(this.status);
        dest.writeString(this.sortLetter);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.departId);
        dest.writeString(this.note);
        dest.writeByte(logon ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updatetime);
        dest.writeInt(this.out);
    }

    protected PatientModel(Parcel in) {
        this.patientId = in.readString();
        this.doctorId = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.icon = in.readString();
        // Any nonzero byte reads as true, mirroring the 1 or 0 written above.
        this.ison = in.readByte() != 0;
        this.main = in.readString();
        this.bed = in.readString();
        this.islend = in.readByte() != 0;
        this.intime = in.readLong();
        this.outtime = in.readLong();
        this.serverTime = in.readLong();
        this.status = in.readInt();
        this.sortLetter = in.readString();
        this.sortOrder = in.readInt();
        this.departId = in.readString();
        this.note = in.readString();
        this.logon = in.readByte() != 0;
        this.updatetime = in.readLong();
        this.out = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<PatientModel> CREATOR = new Creator<PatientModel>() {
        public PatientModel createFromParcel(Parcel source) {
            return new PatientModel(source);
        }

        public PatientModel[] newArray(int size) {
            return new PatientModel[size];
        }
    };
}
