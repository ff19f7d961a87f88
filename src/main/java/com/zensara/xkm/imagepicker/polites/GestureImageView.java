package com.zensara.xkm.imagepicker.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view an Animation steps. The app uses it only as that type: nothing creates one, so it
 * holds no behaviour of its own.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
