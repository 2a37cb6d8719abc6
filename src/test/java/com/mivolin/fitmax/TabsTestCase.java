package com.mivolin.fitmax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Opens MainActivity, the ActivityGroup whose TabHost starts each tab's activity through its
 * LocalActivityManager. Robolectric's own TabHost shadow starts no activities, so these shadows
 * put the framework's TabHost back; and the framework's launch asks a system context about SDK
 * sandbox activities, which Robolectric's ActivityThread does not have.
 */
@Config(shadows = {TabsTestCase.FrameworkTabHost.class, TabsTestCase.FrameworkTabSpec.class, TabsTestCase.NoSdkSandbox.class})
public abstract class TabsTestCase extends FitmaxTestCase {

    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** MainActivity as Home's buttons open it, on the given tab. */
    protected MainActivity main(int show) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("show", show);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** The activity of the tab on screen. */
    protected static Activity tab(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }
}
