/*
 * ActiveAndroid model subclass that declares no columns or methods of its own.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;

public class NoticeModel extends Model {
}
