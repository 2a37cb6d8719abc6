/* Stand-in for support-v4's FragmentActivity: a framework Activity whose support FragmentManager hands on to getFragmentManager(); Back pops that back stack first. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
