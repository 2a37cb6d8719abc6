/*
 * Activity with no code of its own, parameterized with DiscoverLoadFragment.
 */
package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseActivity;

public class DiscoverActivity extends BaseActivity<DiscoverLoadFragment> {

}
