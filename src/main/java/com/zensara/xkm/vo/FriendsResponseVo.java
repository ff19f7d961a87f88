/*
 * Declares no members; everything it carries comes from BaseVo.
 */
package com.zensara.xkm.vo;

public class FriendsResponseVo extends BaseVo {


}
