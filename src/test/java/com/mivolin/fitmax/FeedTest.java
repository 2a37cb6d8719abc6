/*
 * Drives the Feed tab as a signed-in member and checks the lists, the detail screen, likes,
 * comments, favourites, sharing and the full-screen avatar. openFeed signs in and stores the tab's
 * activity in feed, so it must run before any other helper. screen() and list() always read
 * whichever fragment that activity shows now, so the same helpers serve both the feed list and a
 * feed's comments. Each test acts on a view, waits for the server's answer by polling the main
 * looper, then asserts the drawables, texts, server tables or started intents. The 800dp screen
 * height lets all three feed rows exist as child views, which the waits and getChildAt calls rely
 * on, because a ListView creates views only for visible rows.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17–J23: the feed tab, a feed's detail, likes, comments, favourites, sharing and the full-screen image. */
@Config(qualifiers = "h800dp")
public class FeedTest extends TabsTestCase {

    /**
     * Holds the activity that hosts the Feed tab; openFeed and reload replace it, and every helper
     * reads it.
     */
    private Activity feed;

    /** Signs in and opens the Feed tab, as Home's feed button does. */
    private void openFeed(String email) {
        signIn(email, "secret1");
        feed = tab(main(0));
        // The list fills once the server answers, so the test polls until three rows, one per
        // feed, are laid out.
        waitFor("the feed", () -> list().getChildCount() == 3);
    }

    /** Opens the Feed tab again, which loads the list again. */
    private void reload() {
        // A new tab activity fetches the feeds again, which is how the changed like and comment
        // counts are seen.
        feed = tab(main(0));
        waitFor("the feed", () -> list().getChildCount() == 3);
    }

    private View screen() {
        // fragment(feed) follows the shown fragment, so after openDetail this returns the detail
        // screen instead of the list.
        return fragment(feed).getView();
    }

    private ListView list() {
        return view(screen(), R.id.listView);
    }

    /** Taps a feed in the list and waits for its comments. */
    private FeedDetailFragment openDetail(int position) {
        // The row's position is passed as both the position and the id of the click.
        list().performItemClick(list().getChildAt(position), position, position);
        idle();
        // The cast fails unless the tap has replaced the list with the detail fragment.
        FeedDetailFragment detail = (FeedDetailFragment) fragment(feed);
        // Here list() finds the comments list on the detail screen, whose adapter stays null until
        // the comments arrive.
        waitFor("the comments", () -> list().getAdapter() != null);
        return detail;
    }

    private void back() {
        feed.onBackPressed();
        idle();
        // Leaving the detail shows the feed list again, and the test waits until all three rows
        // are laid out once more.
        waitFor("the feed", () -> list().getChildCount() == 3);
    }

    private int image(int id) {
        // Gives the drawable resource a view was set from, for comparison with R.drawable ids.
        return shadowOf(((ImageView) view(screen(), id)).getDrawable()).getCreatedFromResId();
    }

    private void answerYes() {
        // Needs the app's question dialog to be the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    private Intent shared() {
        // Takes the next started activity, requires it to be a chooser, and returns the send
        // intent wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listShowsTheFeedsAndATapShowsBannersTextsAndComments() {
        openFeed("member@fitmax.example");
        // texts() skips empty TextViews, so the third row, which has no third line, gives five
        // texts instead of six.
        assertEquals(Arrays.asList("Summer Bootcamp", "Six weeks to your best shape", "Starts 1 July", "2", "2", "12",
                "Yoga Week", "Free classes for members", "All studios", "1", "0", "4",
                "New Spin Bikes", "In the cycling studio", "0", "0", "0"), texts(list()));
        assertEquals(Color.WHITE, ((TextView) list().getChildAt(0).findViewById(R.id.tvTitle)).getCurrentTextColor());
        // Row titles differ in colour: white in the first row, #004D40 in the second.
        assertEquals(Color.parseColor("#004D40"), ((TextView) list().getChildAt(1).findViewById(R.id.tvTitle)).getCurrentTextColor());

        openDetail(0);
        List<String> texts = texts(screen());
        // The detail screen starts with the date, title, subtitle, author and a body that keeps
        // its line break.
        assertEquals(Arrays.asList("20/11/2026", "Join the Summer Bootcamp", "Outdoor training for every level", "Tom Lee",
                "Three mornings a week on the harbour front.\nBring water and a towel."), texts.subList(0, 5));
        // Comments come newest first: the 22/11 one comes before the 21/11 one.
        assertEquals(Arrays.asList("Carl Corporate", "22/11/2026", "Count me in.", "Tom Lee", "21/11/2026", "See you there!"),
                texts(list()));
        assertTrue(view(screen(), R.id.ivEndPic).isShown());
        LinearLayout dots = view(screen(), R.id.vDot);
        ViewPager banners = view(screen(), R.id.viewPager);
        // Two banners give two dots; swiping to page 1 lights dot 1 and turns dot 0 off.
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(R.drawable.viewpager_on, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        swipeLeft(banners);
        assertEquals(1, banners.getCurrentItem());
        assertEquals(R.drawable.viewpager_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.viewpager_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // a feed without banners or end picture shows neither
        back();
        openDetail(2);
        assertFalse(view(screen(), R.id.vBanner).isShown());
        assertFalse(view(screen(), R.id.ivEndPic).isShown());
        // The third feed has no comments, so the comments list is empty.
        assertEquals(0, list().getCount());
    }

    @Test
    public void likeTurnsTheHeartRedAndCountsAfterReload() {
        openFeed("member@fitmax.example");
        openDetail(0);
        assertEquals(R.drawable.icon_heart_big, image(R.id.ivHeart));
        click(screen(), R.id.ivHeart);
        // The heart turns red only after the server answers, and it stays disabled afterwards.
        waitFor("the red heart", () -> image(R.id.ivHeart) == R.drawable.icon_heart_big_red);
        assertFalse(view(screen(), R.id.ivHeart).isEnabled());

        back();
        reload();
        // After reloading, the first row's like count reads 3 and the heart is still red and
        // disabled.
        assertEquals("3", ((TextView) list().getChildAt(0).findViewById(R.id.tvLikes)).getText().toString());
        openDetail(0);
        assertEquals(R.drawable.icon_heart_big_red, image(R.id.ivHeart));
        assertFalse(view(screen(), R.id.ivHeart).isEnabled());
    }

    @Test
    public void commentIsSentAndShownAfterReloadButAnEmptyOneIsNot() {
        openFeed("member@fitmax.example");
        openDetail(1);
        // Sending with an empty box posts nothing, so the comments table still holds its two rows.
        click(screen(), R.id.btnSend);
        idle();
        assertEquals(2, server.table("comments").size());

        EditText edit = view(screen(), R.id.editComment);
        edit.setText("Great class!");
        click(screen(), R.id.btnSend);
        waitFor("the comment", () -> texts(list()).contains("Great class!"));
        // The new comment comes first: the name is text 0 and the words are text 2, since the date
        // sits between them.
        assertEquals(Arrays.asList("Mary Member", "Great class!"), Arrays.asList(texts(list()).get(0), texts(list()).get(2)));
        // The box is emptied after a successful send.
        assertEquals("", edit.getText().toString());

        back();
        reload();
        // After reloading, the second row's comment count reads 1.
        assertEquals("1", ((TextView) list().getChildAt(1).findViewById(R.id.tvComment)).getText().toString());
    }

    @Test
    public void favouriteIsAddedAndRemoved() {
        openFeed("member@fitmax.example");
        openDetail(0);
        assertEquals(R.drawable.icon_favorite, image(R.id.btnFun));
        click(screen(), R.id.btnFun);
        // Tapping the star asks first; after Yes the star fills and the app sends a broadcast
        // named broadcast_fav_update.
        assertEquals("Add this feed to your favourites?", dialogMessage());
        answerYes();
        waitFor("the favourite star", () -> image(R.id.btnFun) == R.drawable.icon_favorite_over);
        assertEquals("broadcast_fav_update", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        back();
        openDetail(0);
        // Reopening the detail still shows the filled star, and the same button then offers
        // removal.
        assertEquals(R.drawable.icon_favorite_over, image(R.id.btnFun));
        click(screen(), R.id.btnFun);
        assertEquals("Remove this feed from your favourites?", dialogMessage());
        answerYes();
        waitFor("the plain star", () -> image(R.id.btnFun) == R.drawable.icon_favorite);

        back();
        openDetail(0);
        assertEquals(R.drawable.icon_favorite, image(R.id.btnFun));
    }

    @Test
    public void shareOpensTheChooserWithTheTextAndLink() {
        openFeed("member@fitmax.example");
        // Sharing works from a list row too; idle lets the chooser start before shared() reads it.
        list().getChildAt(0).findViewById(R.id.ivShare).performClick();
        idle();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("FitMax: Summer Bootcamp", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each link ends with the feed's number: row 0 gives feed/1, and the detail of row 1 gives
        // feed/2.
        assertEquals("I am sharing this from FitMax: http://www.gymclub.example/feed/1", send.getStringExtra(Intent.EXTRA_TEXT));

        openDetail(1);
        click(screen(), R.id.ivShare);
        idle();
        assertEquals("I am sharing this from FitMax: http://www.gymclub.example/feed/2", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void avatarOpensFullScreen() {
        signIn("member@fitmax.example", "secret1");
        // The avatar test uses the tab at main(3) and taps its image, which swaps in an
        // ImageFragment.
        Activity profile = tab(main(3));
        click(fragment(profile).getView(), R.id.imageView);
        idle();
        assertTrue(fragment(profile) instanceof ImageFragment);
        SubsamplingScaleImageView image = view(fragment(profile).getView(), R.id.imageView);
        // A source width of 120 shows that the image has been decoded and set on the zoomable
        // view.
        waitFor("the image", () -> image.getSWidth() == 120);
        // The latest dialog must have closed by the time the image shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
