/*
 * Shows a list of workout photos in a recycler and opens a tapped one in the image viewer. The
 * list must be given with setImages before the views are built, because initViews hands it to the
 * recycler only once. A later setImages does not change what is shown.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ImageRecyclerView;

import java.util.List;

/**
 * The photos of the workout being done, in a grid; a tap shows one full screen.
 */
public class WorkoutGalleryFragment extends BaseFragment {
    private static final String TAG = WorkoutGalleryFragment.class.getSimpleName();

    @AutoFind
    ImageRecyclerView imageRecyclerView;

    private List<Image> images;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_workout_gallery;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        setTitle(R.string.workout_photos);
        imageRecyclerView.setData(images);
        imageRecyclerView.setOnItemImageClickListener(new ImageRecyclerView.OnItemImageClickListener() {
            @Override
            public void onItemImageClick(ImageView view, Object item, int index) {
                // item is cast to Image, so the list may only hold Image objects.
                goImageFragment(((Image) item).realmGet$photo());
            }
        });
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
