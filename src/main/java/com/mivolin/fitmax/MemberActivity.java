/*
 * Declares an activity typed by MemberChoseFragment through BaseActivity, holding only a log tag.
 */
package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseActivity;

public class MemberActivity extends BaseActivity<MemberChoseFragment> {
    private static final String TAG = MemberActivity.class.getSimpleName();

}
