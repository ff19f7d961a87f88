/*
 * Pairs a department id with its patients to add; the class-level NON_NULL rule leaves either
 * property out of the JSON when it is null, but an empty list is still written.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PatientListVo {
    private String departmentId;
    private List<PatientForAdded> list;

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public List<PatientForAdded> getList() {
        return list;
    }

    public void setList(List<PatientForAdded> list) {
        this.list = list;
    }
}
