package com.mivolin.fitmax;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.fitmax.util.HttpClient;
import com.mivolin.fitmax.widget.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import server.FitmaxServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh stubs/server backend, reached through the app's HTTP proxy setting,
 * and follows the activities it starts the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class FitmaxTestCase {

    protected FitmaxServer server;

    @Before
    public void startServer() throws Exception {
        server = FitmaxServer.start(0);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        restartApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new HttpClient, as at the app's start: it reads the remembered session again. */
    protected void restartApp() throws Exception {
        Field instance = HttpClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpClient.getInstance(RuntimeEnvironment.getApplication()).setProxy("127.0.0.1", server.getPort());
    }

    /** Runs the main looper until the condition holds, waiting for the server's answers. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's swipe from right to left across the view. */
    protected void swipeLeft(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
        idle();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return (T) activity;
    }

    /** Signs in through the sign-in screen, as a user would; the app then starts HomeActivity. */
    protected void signIn(String email, String password) {
        HttpClient app = HttpClient.getInstance(RuntimeEnvironment.getApplication());
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        boolean signedIn = app.isSignined();
        while (signedIn && started.getNextStartedActivity() != null) ;
        MemberActivity activity = launch(MemberActivity.class);
        if (signedIn) {
            // the screen first refreshes the session it holds and goes on to Home, as it does for a user
            waitFor("the session refreshed", () -> !app.isSignined() || started.peekNextStartedActivity() != null);
            started.getNextStartedActivity();
        }
        idle();
        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        View screen = fragment(activity).getView();
        ((TextView) view(screen, R.id.editEmail)).setText(email);
        ((TextView) view(screen, R.id.editPassword)).setText(password);
        click(screen, R.id.btnSignin);
        waitFor("signed in", () -> HttpClient.getInstance(activity).isSignined());
    }

    /** The fragment the BaseActivity shows now. */
    protected static BaseFragment fragment(Activity activity) {
        android.app.Fragment host = activity.getFragmentManager().findFragmentById(R.id.containerViewId);
        try {
            Field f = host.getClass().getDeclaredField("fragment");
            f.setAccessible(true);
            return (BaseFragment) f.get(host);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends View> T view(View root, int id) {
        return root.findViewById(id);
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view " + root.getResources().getResourceEntryName(id) + " is shown", v != null && v.isShown());
        v.performClick();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The message of the app's success, failure, warning or question dialog on screen. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString();
    }

    /** Android's media provider, as far as the camera intent needs it: a file named for the picture gets a content Uri. */
    public static class MediaProvider extends android.content.ContentProvider {
        static String scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode())));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Takes a photo as a user does: taps the view, chooses "Take photo", and the camera saves the picture where the app asked. */
    protected void takePhoto(Activity activity, View root, int id, byte[] picture) throws java.io.IOException {
        Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        click(root, id);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertTrue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        java.nio.file.Files.write(new java.io.File(MediaProvider.scanned).toPath(), picture);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }
}
