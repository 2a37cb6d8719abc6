/*
 * Hosts AddWorkoutFragment through the generic base activity and adds no behavior of its own.
 */
package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseActivity;

public class AddWorkoutActivity extends BaseActivity<AddWorkoutFragment> {

}
