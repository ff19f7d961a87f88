/*
 * Response bean that carries only a list of AuthorityType entries, read and written through its
 * getter and setter.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.AuthorityType;

import java.util.List;

public class AuthorityTypesVo extends BaseVo {
    private List<AuthorityType> types;

    public List<AuthorityType> getTypes() {
        return types;
    }

    public void setTypes(List<AuthorityType> types) {
        this.types = types;
    }
}
