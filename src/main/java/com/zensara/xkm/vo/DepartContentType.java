/*
 * Three fixed constants; only their names and declaration order are defined here.
 */
package com.zensara.xkm.vo;

public enum DepartContentType {
    KSFC,
    JKJT,
    TZSX
}
