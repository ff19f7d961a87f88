/*
 * Sets Glide's disk cache and bitmap format when Glide loads this module.
 */
package com.zensara.xkm.manager;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cache lives in the app's internal cache directory under "photo_cache", capped at 300
        // × 1024 × 1024 = 314,572,800 bytes.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "photo_cache", 300 * 1024 * 1024));
        // RGB_565 uses 2 bytes per pixel instead of 4, so bitmaps without alpha take half the
        // memory.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
