/*
 * Checks the first steps of the app: LoadingActivity fills the country code and gender constants
 * and then shows the intro on the first launch only, and MemberActivity's chooser switches between
 * the sign-in and join fragments. Activities started by the app are built with next, and the
 * fragments shown are checked after each tap and each back press.
 */
package com.mivolin.fitmax;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch, J3 intro, J4 member chooser. */
public class LaunchTest extends FitmaxTestCase {

    /**
     * Gives the drawable resource of dot i, so the lit and unlit dots can be told apart.
     */
    private int dotShown(LinearLayout dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchReadsCountryCodesAndGendersThenShowsIntroOnce() {
        // Clearing the constants makes the checks below test what this launch reads.
        Constants.COUNTRY_CODE_DATA = null;
        Constants.DEFAULT_COUNTRY_CODE = null;
        Constants.GENDER_LIST = null;
        launch(LoadingActivity.class);
        IntroActivity intro = next(IntroActivity.class);

        assertEquals("852", Constants.DEFAULT_COUNTRY_CODE.code);
        // The country list mixes plain strings such as "Hot" and "Z" with code entries that print
        // as name plus "+code".
        assertEquals("Hot", Constants.COUNTRY_CODE_DATA.get(0));
        assertEquals("Hong Kong SAR +852", Constants.COUNTRY_CODE_DATA.get(1).toString());
        assertTrue(Constants.COUNTRY_CODE_DATA.contains("Z"));
        assertEquals("Male", Constants.GENDER_LIST.get(0).text);
        // Each gender entry has a display text and a value, such as "Male" and "F".
        assertEquals("F", Constants.GENDER_LIST.get(1).value);

        // J3: the slides page with their dots; the last one ends the intro
        LinearLayout dots = intro.findViewById(R.id.vDot);
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Five slides give five dots; each swipe lights the new page's dot and turns the previous
        // one off.
        assertEquals(5, dots.getChildCount());
        assertEquals(R.drawable.ug_dotover, dotShown(dots, 0));
        for (int page = 1; page < 5; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(R.drawable.ug_dotover, dotShown(dots, page));
            assertEquals(R.drawable.ug_dot, dotShown(dots, page - 1));
        }
        ((ImageView) pager.getChildAt(4)).performClick();
        assertTrue(intro.isFinishing());
        next(MemberActivity.class);

        // a second launch skips the intro
        launch(LoadingActivity.class);
        next(MemberActivity.class);
    }

    @Test
    public void chooserLeadsToSignInAndJoinAndBack() {
        // The chooser shows first; Sign in leads to MemberLoadFragment and Join now to
        // MemberCreateFragment, and back returns to the chooser from each.
        MemberActivity activity = launch(MemberActivity.class);
        idle();
        assertTrue(fragment(activity) instanceof MemberChoseFragment);

        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        assertTrue(fragment(activity) instanceof MemberLoadFragment);
        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity) instanceof MemberChoseFragment);

        click(fragment(activity).getView(), R.id.btnJoinnow);
        idle();
        assertTrue(fragment(activity) instanceof MemberCreateFragment);
        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity) instanceof MemberChoseFragment);
    }
}
