/*
 * Serializable public-field record of one message: sender and receiver as MsgUserVo, texts, type
 * and a long time.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

public class CommonContent implements Serializable {
    public String id;
    public String content;
    public String message;
    public String type;
    public String ctitle;// content title
    public MsgUserVo to;
    public MsgUserVo from;
    public long time;
}
