/*
 * String keys naming the album, the preview position and the preview photo list.
 */
package com.zensara.xkm.imagepicker.model;

public final class PhotoConstants {
    //相册内所有图片参数
    public static final String PHOTO_ALBUM = "album";

    // 预览图片当前位置
    public static final String PHOTO_POSITION = "position";

    //预览图片集合
    public static final String PHOTO_PRVIEW_PHOTO = "photos";


}
