/*
 * Declares no members of its own; all state and behaviour come from BaseVo.
 */
package com.zensara.xkm.vo;

public class ConfirmNoticesVo extends BaseVo {


}
