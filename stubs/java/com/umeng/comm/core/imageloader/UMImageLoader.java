// Stand-in for the Umeng community SDK's UMImageLoader: loads an image url or local path into an ImageView through Glide.
package com.umeng.comm.core.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class UMImageLoader {

    public void displayImage(String url, ImageView imageView, ImgDisplayOption option) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /** Loads are never paused here, so there is nothing to resume. */
    public void resume() {
    }
}
