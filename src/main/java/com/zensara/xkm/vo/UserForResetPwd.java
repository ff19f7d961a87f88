/*
 * Declares an empty class with no fields or methods.
 */
package com.zensara.xkm.vo;

public class UserForResetPwd {


}
