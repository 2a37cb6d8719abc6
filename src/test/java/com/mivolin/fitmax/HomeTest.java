/*
 * Exercises Home after sign-in: the rotating ad pager, the About page, logging out with the back
 * key, and the ad timer stopping once Home is destroyed. Each test signs in and builds the
 * HomeActivity that the app asked to start. The ad tests first set the server's ad_interval to 1,
 * so ads turn every second on a real-time timer, and waitFor polls the main looper until a page
 * change shows.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolin.fitmax.util.HttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 Home's rotating ads, J15 About, J16 log out from Home. */
public class HomeTest extends FitmaxTestCase {

    /**
     * Builds the HomeActivity from the intent that signing in started, and requires
     * HomeLoadFragment to be shown first.
     */
    private HomeActivity home(String email) {
        signIn(email, "secret1");
        HomeActivity home = next(HomeActivity.class);
        assertTrue(fragment(home) instanceof HomeLoadFragment);
        return home;
    }

    private static boolean loaded(ImageView iv) {
        // A non-null drawable with a positive width means the ad's picture has loaded, not just
        // been set.
        return iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0;
    }

    @Test
    public void adsRotateAndTheShownOneOpensItsLink() {
        // Set before signing in so that Home gets an interval of one second.
        server.db.put("ad_interval", 1);
        HomeActivity home = home("member@fitmax.example");
        View screen = fragment(home).getView();
        ViewPager pager = view(screen, R.id.viewPager);
        LinearLayout dots = view(screen, R.id.vDot);
        // Three dots mean the server sent three ads.
        waitFor("the ads", () -> dots.getChildCount() == 3);
        waitFor("the first ad's image", () -> pager.getChildCount() > 0 && loaded((ImageView) pager.getChildAt(0)));
        assertEquals("Home", ((TextView) view(screen, R.id.tvTitle)).getText().toString());
        assertEquals(0, pager.getCurrentItem());

        // every inv seconds (the server's ad_interval; the app's Timer runs in real time) the next ad shows,
        // and its dot lights; after the last comes the first
        waitFor("the second ad", () -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.viewpager_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.viewpager_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // A click on the pager opens the shown ad's link, here the second ad's, with ACTION_VIEW.
        pager.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.gymclub.example/promo/yoga", open.getDataString());

        // the third ad has no link: tapping it opens nothing
        waitFor("the third ad", () -> pager.getCurrentItem() == 2);
        pager.performClick();
        // No activity is started for an ad without a link.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After the last ad the pager returns to index 0.
        waitFor("the first ad again", () -> pager.getCurrentItem() == 0);
    }

    @Test
    public void aboutOpensFromHomeAndBackReturns() {
        HomeActivity home = home("member@fitmax.example");
        click(fragment(home).getView(), R.id.btnHome);
        idle();
        assertTrue(fragment(home) instanceof AboutFragment);
        assertTrue(texts(fragment(home).getView()).contains("About"));
        assertTrue(texts(fragment(home).getView()).stream().anyMatch(t -> t.startsWith("FitMax brings your gym")));
        click(fragment(home).getView(), R.id.btnBack);
        idle();
        assertTrue(fragment(home) instanceof HomeLoadFragment);
    }

    @Test
    public void backKeyAsksThenLogsOut() {
        HomeActivity home = home("member@fitmax.example");
        // The session key is kept so the test can check that the server drops it after logout.
        String session = HttpClient.getInstance(home).getSessionKey();

        // "No" stays at Home
        home.onBackPressed();
        assertEquals("Do you want to log out?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertFalse(home.isFinishing());
        assertTrue(HttpClient.getInstance(home).isSignined());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Yes finishes Home and clears the local session at once, but the server ends the session
        // later, hence the wait.
        assertTrue(home.isFinishing());
        assertFalse(HttpClient.getInstance(home).isSignined());
        waitFor("the server to end the session", () -> server.find("sessions", "key", session) == null);
    }

    @Test
    public void closedHomeStopsTurningItsAds() throws InterruptedException {
        server.db.put("ad_interval", 1);
        signIn("member@fitmax.example", "secret1");
        waitFor("Home started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A controller is built here instead of calling next, so that the test can drive Home's
        // lifecycle.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ViewPager pager = view(fragment(home.get()).getView(), R.id.viewPager);
        waitFor("the second ad", () -> pager.getCurrentItem() == 1);
        home.pause().stop().destroy();
        // The short sleep and idle let any tick already posted run before the shown page is
        // recorded.
        Thread.sleep(100);
        idle();
        int shown = pager.getCurrentItem();
        // with ads turning every second, a running timer would move the closed screen's pager once or twice
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        assertEquals(shown, pager.getCurrentItem());
    }
}
