/*
 * Bean naming a doctor and a department together with the NCUserVo list to invite. Unknown JSON
 * properties are skipped on reading, and the class does not extend BaseVo.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.entity.NCUserVo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteMembersNCVo {
    private String doctorId;
    private List<NCUserVo> users;
    private String departmentId;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public List<NCUserVo> getUsers() {
        return users;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setUsers(List<NCUserVo> users) {
        this.users = users;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }


}
