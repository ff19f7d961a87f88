package com.zensara.xkm.ui.presenter;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * The camera side of the new-notice screens: a photo taken for the attached screen is saved to
 * one file in the app's pictures dir, and updateImageToMediaLibrary adds it to the gallery.
 */
public class TakePhotoPresenter {

    private Activity activity;
    private File photoFile;

    public void attach(Activity activity) {
        this.activity = activity;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = activity.getFilesDir();
        photoFile = new File(dir, "take_photo.jpg");
    }

    /**
     * Makes the photo known to the media library and returns its path.
     */
    public String updateImageToMediaLibrary() {
        String path = photoFile.getAbsolutePath();
        MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{"image/jpeg"}, null);
        return path;
    }
}
