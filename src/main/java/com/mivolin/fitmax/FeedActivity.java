/*
 * Activity typed on FeedFragment through BaseActivity; it adds no members of its own.
 */
package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseActivity;

public class FeedActivity extends BaseActivity<FeedFragment> {
    private static final String TAG = FeedActivity.class.getSimpleName();

}
