/*
 * Declares no members; all its state comes from BaseVo.
 */
package com.zensara.xkm.vo;

public class InitNotices extends BaseVo {


}
