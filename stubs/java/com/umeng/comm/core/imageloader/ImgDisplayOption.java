// Stand-in for the Umeng community SDK's ImgDisplayOption: the display options handed to UMImageLoader (only the common set exists here).
package com.umeng.comm.core.imageloader;

public class ImgDisplayOption {
    private static final ImgDisplayOption COMMON = new ImgDisplayOption();

    public static ImgDisplayOption getCommonDisplayOption() {
        return COMMON;
    }
}
