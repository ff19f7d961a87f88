/*
 * Declares the id, name and spelling that a matchable item supplies.
 */
package com.zensara.xkm.match;

/**
 * 数据匹配工厂
 */
public interface DataMatchFactory {

    String getMatchId();

    String getMatchName();

    String getMatchSpelling();
}
