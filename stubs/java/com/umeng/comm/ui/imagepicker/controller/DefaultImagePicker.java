// Stand-in for the Umeng community SDK's DefaultImagePicker: picks one image with the system picker (request code 10001) and returns the already selected paths plus the picked one.
package com.umeng.comm.ui.imagepicker.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.comm.core.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class DefaultImagePicker implements ImagePicker {
    public static final int PICK_IMAGE_REQ_CODE = 10001;
    private ArrayList<String> selected = new ArrayList<String>();

    @Override
    public void jumpToPickImagesPage(Activity activity, ArrayList<String> selected) {
        this.selected = selected != null ? new ArrayList<String>(selected) : new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }

    @Override
    public List<String> parsePickedImageList(Intent data) {
        List<String> paths = new ArrayList<String>(selected);
        Uri uri = data != null ? data.getData() : null;
        if (uri != null) {
            paths.add("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        }
        return paths;
    }
}
