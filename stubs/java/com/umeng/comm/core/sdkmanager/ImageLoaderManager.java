// Stand-in for the Umeng community SDK's ImageLoaderManager: hands out the one (Glide-backed) UMImageLoader.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.imageloader.UMImageLoader;

public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    private final UMImageLoader loader = new UMImageLoader();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public UMImageLoader getCurrentSDK() {
        return loader;
    }
}
