/*
 * Serializable message envelope with receiver, sender, text, time, id and content, all as public
 * fields.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

public class SendCommonContent implements Serializable {
    public String to;
    public String from ;
    public String message ;
    public long time ;
    public String id ;
    public String content ; // json jsonnode -> json String
}
