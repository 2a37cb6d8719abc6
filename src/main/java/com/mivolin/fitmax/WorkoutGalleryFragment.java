package com.mivolin.fitmax;

import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.widget.BaseFragment;

import java.util.List;

public class WorkoutGalleryFragment extends BaseFragment {
    private static final String TAG = WorkoutGalleryFragment.class.getSimpleName();

    private List<Image> images;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_workout_gallery;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
