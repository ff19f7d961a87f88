// Stand-in for the IM SDK's parcelable tribe member.
package com.alibaba.mobileim.gingko.model.tribe;

import android.os.Parcel;
import android.os.Parcelable;

public class WXTribeMember implements YWTribeMember, Parcelable {

    private final String userId;
    private final int tribeRole;

    public WXTribeMember(String userId, int tribeRole) {
        this.userId = userId;
        this.tribeRole = tribeRole;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int getTribeRole() {
        return tribeRole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(tribeRole);
    }

    public static final Creator<WXTribeMember> CREATOR = new Creator<WXTribeMember>() {
        @Override
        public WXTribeMember createFromParcel(Parcel in) {
            return new WXTribeMember(in.readString(), in.readInt());
        }

        @Override
        public WXTribeMember[] newArray(int size) {
            return new WXTribeMember[size];
        }
    };

    @Override
    public String toString() {
        return userId + "(" + tribeRole + ")";
    }
}
