/*
 * Shows one image in a zoomable subsampling view, first showing a bundled placeholder and then
 * replacing it with the image named by the string set through setImage. A string starting with a
 * slash is loaded straight from that local path, while any other non-empty string is handed to
 * Glide to download into a file, which is then shown. A progress dialog is shown when the download
 * starts and dismissed when it succeeds, fails or is cleared. setImage must be called before
 * onCreateView runs, because the string is read only there.
 */
package com.mivolin.fitmax;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.PreloadDialog;

import java.io.File;

public class ImageFragment extends BaseFragment {
    private static final String TAG = ImageFragment.class.getSimpleName();
    @AutoFind
    private SubsamplingScaleImageView imageView;

    private PreloadDialog preloadDialog;
    private String image;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The placeholder is set first so the view shows something while a remote image downloads,
        // and it stays if the string is null or empty or if loading fails.
        imageView.setImage(ImageSource.resource(R.drawable.feed_preload_bg));
        if(!TextUtils.isEmpty(image)) {
            // A leading slash means a local file path; anything else is downloaded first
            if(image.startsWith("/")) {
                try {
                    imageView.setImage(ImageSource.uri(image));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Glide.with(getContext())
                        .load(image)
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                // The dialog is created only in onStart, so it may still be null
                                // here and in the other callbacks.
                                if(preloadDialog != null && preloadDialog.isShowing())
                                    preloadDialog.dismiss();
                                String path = resource.getPath();
                                Log.d(TAG, "onResourceReady: path: " + path);
                                try {
                                    imageView.setImage(ImageSource.uri(resource.getPath()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStart() {
                                // The dialog is created lazily and then reused, and the isShowing
                                // check avoids showing it twice.
                                if(preloadDialog == null){
                                    preloadDialog = new PreloadDialog(getContext());
                                }
                                if(!preloadDialog.isShowing())
                                preloadDialog.show();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if(preloadDialog != null && preloadDialog.isShowing())
                                    preloadDialog.dismiss();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                if(preloadDialog != null && preloadDialog.isShowing())
                                    preloadDialog.dismiss();
                            }
                        });
            }
        }
        return rootView;
    }

    @Override
    protected int rootViewId() {
        return R.layout.fragment_image;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
