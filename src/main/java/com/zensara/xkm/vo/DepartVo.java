/*
 * Department record that Jackson fills from JSON, that travels between Android components as a
 * Parcelable, and that putValues copies into the application's shared preferences. equals and
 * hashCode look only at id, so records with one id but different names are equal and collide in
 * sets and maps. writeToParcel and the protected constructor share one fixed field sequence, so
 * both must change together.
 */
package com.zensara.xkm.vo;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.XKMApplication;

@JsonIgnoreProperties(ignoreUnknown = true) // the cache's JSON also holds Parcelable's "stability"
public class DepartVo implements Parcelable {

    private String id;
    private String name;
    private String hospital;
    private String creator;
    private String creatorId;
    private int type;
    private int access;
    private long tribe;

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTribe() {
        return tribe;
    }

    public void setTribe(long tribe) {
        this.tribe = tribe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Writes the eight fields under the same keys LoginerInfoVo.putValues uses for its first
     * department, so whichever commit runs later decides the stored values.
     */
    public void putValues() {
        SharedPreferences appSharedPreferences = XKMApplication.getInstance().getAppSharedPreferences();
        SharedPreferences.Editor edit = appSharedPreferences.edit();
        edit.putInt("access", getAccess());
        edit.putString("departId", getId());
        edit.putString("departName", getName());
        edit.putInt("type", getType());
        edit.putLong("tribe", getTribe());
        edit.putString("creator", getCreator());
        edit.putString("creator_id", getCreatorId());
        edit.putString("hospital", getHospital());
        // commit writes synchronously on the calling thread, unlike apply.
        edit.commit();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null id this yields 31 * 1 + 0 = 31; otherwise it is 31 plus the id's hash, so
        // any two records sharing an id hash alike.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a plain DepartVo,
        // even with the same id.
        if (getClass() != obj.getClass())
            return false;
        DepartVo other = (DepartVo) obj;
        // Two null ids count as equal; a null and a non-null id do not.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field here without reading it at the same point in the Parcel constructor
        // misaligns every field read after it.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.hospital);
        dest.writeString(this.creator);
        dest.writeString(this.creatorId);
        dest.writeInt(this.type);
        dest.writeInt(this.access);
        dest.writeLong(this.tribe);
    }

    public DepartVo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, two ints, then one long.
     */
    protected DepartVo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.hospital = in.readString();
        this.creator = in.readString();
        this.creatorId = in.readString();
        this.type = in.readInt();
        this.access = in.readInt();
        this.tribe = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild DepartVo objects from a Parcel;
     * newArray only allocates and fills no elements.
     */
    public static final Parcelable.Creator<DepartVo> CREATOR = new Parcelable.Creator<DepartVo>() {
        @Override
        public DepartVo createFromParcel(Parcel source) {
            return new DepartVo(source);
        }

        @Override
        public DepartVo[] newArray(int size) {
            return new DepartVo[size];
        }
    };
}
