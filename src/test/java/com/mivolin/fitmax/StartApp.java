/*
 * Starts the app as a device would: it builds the manifest's launcher activity under Robolectric,
 * then keeps running the main looper and building every activity the app starts next. It stops
 * once three seconds pass with no new start, and takes the last activity built as the screen
 * reached. It prints that activity's class, plus its fragment when the container holds one, and
 * every text on screen. It then draws the window's decor view into a bitmap and writes it as a
 * PNG.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): with stubs/server running and the proxy set, launches the manifest's
 * launcher activity, follows the activities it starts, then prints the screen it reaches and writes
 * it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends FitmaxTestCase {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The three-second window restarts whenever a new activity is started, so a chain of
        // launches is followed to its end. Between polls the loop sleeps 20 ms.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 3000; Thread.sleep(20)) {
            idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                quiet = System.currentTimeMillis();
            }
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (activity.getFragmentManager().findFragmentById(R.id.containerViewId) != null ? " > " + fragment(activity).getClass().getSimpleName() : ""));
        for (String text : texts(screen)) System.out.println("  " + text);
        // The bitmap takes the decor view's laid-out width and height, so the view must already be
        // measured, which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
