/*
 * Checks MainActivity's tab bar for a member and for a corporate member: home buttons open
 * MainActivity at a given tab, the radio buttons switch between the tab screens, and the tab
 * images and the bottom image depend on the kind of account. Tab screens are reached through
 * tab(main) and their fragments, and shown state is checked on their decor views, so a kept tab
 * can be seen going hidden and showing again. Feed text and remote images are waited for because
 * they load after the tab appears.
 */
package com.mivolin.fitmax;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the main tabs. */
public class MainTabsTest extends TabsTestCase {

    private static int tabImage(MainActivity main, int radioButton) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the image above
        // the text; the shadow gives the resource id it was created from.
        return shadowOf(((RadioButton) main.findViewById(radioButton)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void homeButtonsOpenTheirTabAndTheBarSwitchesTabs() {
        signIn("member@fitmax.example", "secret1");
        View home = fragment(next(HomeActivity.class)).getView();
        // Array order is the tab index: the button at position tab must open MainActivity with the
        // extra show equal to tab, from 0 to 3.
        int[] buttons = {R.id.ivFeed, R.id.ivWorkout, R.id.ivSchedule, R.id.btnFun};
        for (int tab = 0; tab < buttons.length; tab++) {
            click(home, buttons[tab]);
            assertEquals(tab, next(MainActivity.class).getIntent().getIntExtra("show", -1));
        }
        MainActivity main = main(1);
        assertTrue(tab(main) instanceof WorkOutActivity);
        // The decor view is kept so the same workout screen can be checked as hidden while another
        // tab shows, and as shown again on return.
        View workout = tab(main).getWindow().getDecorView();
        assertTrue(workout.isShown());

        click(main.getWindow().getDecorView(), R.id.radioButton0);
        idle();
        assertTrue(fragment(tab(main)) instanceof FeedFragment);
        View feed = tab(main).getWindow().getDecorView();
        assertTrue(feed.isShown());
        assertFalse(workout.isShown());
        waitFor("the feed", () -> texts(feed).contains("Summer Bootcamp"));
        // The feed's first text is its title.
        assertEquals("Feed", texts(feed).get(0));

        click(main.getWindow().getDecorView(), R.id.radioButton1);
        idle();
        assertTrue(tab(main) instanceof WorkOutActivity);
        assertTrue(workout.isShown());
        assertFalse(feed.isShown());

        click(main.getWindow().getDecorView(), R.id.radioButton2);
        idle();
        assertTrue(fragment(tab(main)) instanceof ScheduleFragment);
        click(main.getWindow().getDecorView(), R.id.radioButton3);
        idle();
        assertTrue(fragment(tab(main)) instanceof ProfileFragment);
        assertFalse(workout.isShown());

        // a member's tab bar: the white tab images and no corporate bottom image
        assertEquals(R.drawable.tab_feed_over, tabImage(main, R.id.radioButton0));
        assertEquals(R.drawable.tab_profile_over, tabImage(main, R.id.radioButton3));
        // A member's tab bar hides the bottom image entirely.
        assertEquals(View.GONE, main.findViewById(R.id.bottomBg).getVisibility());

        assertTrue(fragment(tab(main(0))) instanceof FeedFragment);
    }

    @Test
    public void corporateMemberGetsTheCorporateTabImagesAndBottomImage() {
        signIn("corp@fitmax.example", "secret1");
        // A corporate account gets the _common images on all four tabs and a shown bottom image,
        // whose drawable arrives later.
        MainActivity main = main(0);
        assertEquals(R.drawable.tab_feed_common, tabImage(main, R.id.radioButton0));
        assertEquals(R.drawable.tab_workout_common, tabImage(main, R.id.radioButton1));
        assertEquals(R.drawable.tab_schedule_common, tabImage(main, R.id.radioButton2));
        assertEquals(R.drawable.tab_profile_common, tabImage(main, R.id.radioButton3));
        ImageView bottom = main.findViewById(R.id.bottomBg);
        assertTrue(bottom.isShown());
        waitFor("the corporation's bottom image", () -> bottom.getDrawable() != null);

        // J10: Feed, Schedule and Profile show the corporation's logo in the title's place
        for (int radioButton : new int[]{R.id.radioButton0, R.id.radioButton2, R.id.radioButton3}) {
            click(main.getWindow().getDecorView(), radioButton);
            idle();
            View screen = fragment(tab(main)).getView();
            ImageView logo = screen.findViewById(R.id.ivLogo);
            waitFor("the corporation's logo", () -> logo.getDrawable() != null);
            assertTrue(logo.isShown());
            assertFalse(screen.findViewById(R.id.tvTitle).isShown());
        }
    }
}
