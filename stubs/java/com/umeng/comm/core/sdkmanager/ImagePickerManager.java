// Stand-in for the Umeng community SDK's ImagePickerManager: keeps the image picker in use.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.imagepicker.ImagePicker;

public class ImagePickerManager {
    private static final ImagePickerManager INSTANCE = new ImagePickerManager();
    private ImagePicker current;

    public static ImagePickerManager getInstance() {
        return INSTANCE;
    }

    public void addAndUse(ImagePicker picker) {
        current = picker;
    }

    public ImagePicker getCurrentSDK() {
        return current;
    }
}
