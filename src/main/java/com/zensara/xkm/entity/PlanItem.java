/*
 * Carries one plan entry read from JSON, where Jackson skips any property without a matching
 * field. It holds an id, a name, a float lable, a long color and the update, used and sure flags,
 * with plain accessors and no further logic, so any rule about what these values mean lives with
 * the code that reads them.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PlanItem {

    private String id;

    private boolean update;

    private boolean used;

    private float lable;

    private String name;

    private long color;

    private boolean sure;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public float getLable() {
        return lable;
    }

    public void setLable(float lable) {
        this.lable = lable;
    }

    public String getName() {
        return name;
    }

    public long getColor(){
        return color;
    }

    public void setColor(long color){
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSure() {
        return sure;
    }

    public void setSure(boolean sure) {
        this.sure = sure;
    }
}
