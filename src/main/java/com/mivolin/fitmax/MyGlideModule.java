/*
 * Glide module that moves Glide's disk cache to the app's external cache directory while external
 * storage is mounted, and otherwise leaves Glide's default disk cache in place. It registers no
 * extra components.
 */
package com.mivolin.fitmax;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Use the external cache directory for the disk cache when storage is mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
        }
    }

    /**
     * Left empty, so Glide keeps its default loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
