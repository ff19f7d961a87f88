// Stand-in for the IM SDK's tribe creation parameters.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.ArrayList;
import java.util.List;

public class YWTribeCreationParam {

    private String tribeName;
    private String notice;
    private List<String> users = new ArrayList<>();

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /** Every tribe here behaves alike, whatever its type. */
    public void setTribeType(YWTribeType tribeType) {
    }

    public void setUsers(List<String> users) {
        this.users = users == null ? new ArrayList<String>() : new ArrayList<>(users);
    }

    public String getTribeName() {
        return tribeName;
    }

    public String getNotice() {
        return notice;
    }

    public List<String> getUsers() {
        return users;
    }
}
