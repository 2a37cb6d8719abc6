package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseActivity;

public class ProfileActivity extends BaseActivity<ProfileFragment> {
    private static final String TAG = ProfileActivity.class.getSimpleName();

}
