// Stand-in for the Umeng community SDK's ImagePicker: opens a page to pick images and reads the picked paths from its result.
package com.umeng.comm.core.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface ImagePicker {

    void jumpToPickImagesPage(Activity activity, ArrayList<String> selected);

    List<String> parsePickedImageList(Intent data);
}
