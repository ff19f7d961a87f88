/*
 * Enumerates three content kinds, whose declaration order fixes their ordinal values.
 */
package com.zensara.xkm.entity;

public enum ContentType {
    KSFC, JKJT, TZSX;
}
