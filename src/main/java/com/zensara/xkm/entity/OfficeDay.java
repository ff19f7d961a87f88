/*
 * Lists the weekdays from Monday with ids 0 to 6 and a Chinese display name for each, which
 * OfficeTime puts in front of its session labels.
 */
package com.zensara.xkm.entity;

public enum OfficeDay {
    MON(0, "星期一"), TUES(1, "星期二"),
    WED(2, "星期三"), THURS(3, "星期四"),
    FRI(4, "星期五"), SAT(5, "星期六"), SUN(6, "星期日");

    private String name;
    private int id;

    OfficeDay(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }


}
