/*
 * Tests the profile area: each account's header and tabs, the workout and gym statistics per
 * period, editing the profile with a photo, settings, units, documents, notifications and
 * favourites. Each test seeds the in-process FitmaxServer's tables, signs in, and opens
 * ProfileActivity, optionally with a root fragment class passed as "rf_clazz". Then it taps
 * through the screens and waits for the asynchronous answers. Seeded times are offsets from one
 * now captured per test instance, and twentyDaysAgoIn works out from that same instant whether the
 * record 20 days back belongs to a period. pickPeriod clears the shown figure before each pick, so
 * every wait sees only the new period's answer.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.HttpClient;
import com.mivolin.fitmax.util.RespJSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.FitmaxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J32: profile, statistics, edit, settings, units, documents, notifications, favourites. */
public class ProfileTest extends FitmaxTestCase {

    /**
     * One day in milliseconds; it is used to place seeded records whole days back.
     */
    private static final long DAY = 86400000L;
    /**
     * Taken once, so every seeded record and every period check within a test count from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Every account signs in with the same password. Without a root class, the activity opens its
     * default profile screen. setup() runs the activity up to resume, and idle() lets the first
     * requests post their results.
     */
    private ProfileActivity openProfile(String email, Class<?> root) {
        signIn(email, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        if (root != null) intent.putExtra("rf_clazz", root);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Adds a record of member mid to a server table, starting ago ms before now and lasting seconds. */
    private void add(String table, String mid, long ago, long seconds, Object... keyValues) {
        // Start is now minus ago, and the end adds seconds converted to milliseconds. For example,
        // ago = 20 * DAY with seconds = 1200 gives a record running from 20 days ago for 20
        // minutes.
        JSONObject r = new JSONObject();
        r.put("mid", mid);
        r.put("start", FitmaxServer.formatDate(new Date(now - ago)));
        r.put("end", FitmaxServer.formatDate(new Date(now - ago + seconds * 1000)));
        // Extra fields come as key, value pairs with String keys; an odd count would read past the
        // end of the array.
        for (int i = 0; i < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        server.table(table).add(r);
    }

    /** Whether a day 20 days ago falls in the picker's period: last 30 days, this week, this month, this year. */
    private boolean twentyDaysAgoIn(int period) {
        Calendar then = Calendar.getInstance(), today = Calendar.getInstance();
        then.setTimeInMillis(now - 20 * DAY);
        boolean year = then.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        // Because && binds tighter than ||, period 0 (last 30 days) always counts. Period 1 (this
        // week) never counts, since 20 days is more than a week. Period 2 counts only in the same
        // year and month, and period 3 only in the same year. For example, if today is 10 March,
        // 20 days back is in February: period 2 is false and period 3 is true. If today is 5
        // January, period 3 is false too.
        return period == 0 || period == 2 && year && then.get(Calendar.MONTH) == today.get(Calendar.MONTH) || period == 3 && year;
    }

    /** Picks the period once the last one's figures are in, and clears them, so that only this period's answer fills them. */
    private void pickPeriod(View page, int period) {
        // Clearing before the previous answer has arrived would let that late answer refill the
        // field and pass the next wait wrongly.
        waitFor("the last period's figures", () -> !text(page, R.id.textDistance).isEmpty());
        ((TextView) page.findViewById(R.id.textDistance)).setText("");
        tap(page, R.id.tvSelect);
        // The period's index is its position in the picker list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(period);
        idle();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only the rows on screen, so the first visible position is subtracted
        // from the adapter position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(Activity activity, int list, int position) {
        // This clicks the list in whichever fragment the activity currently shows.
        shadowOf((ListView) fragment(activity).getView().findViewById(list)).performItemClick(position);
    }

    private void tap(View root, int id) {
        click(root, id);
        idle();
    }

    private void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void profileShowsEachAccountsLabelAndItsTabs() {
        // Each entry holds the email, the expected name and the expected type label.
        String[][] accounts = {{"corp@fitmax.example", "Carl Corporate", "Acme Bank member"},
                {"trainer@fitmax.example", "Tom Lee", "Personal Trainer"},
                {"member@fitmax.example", "Mary Member", "FitMax member"}};
        for (String[] a : accounts) {
            View screen = fragment(openProfile(a[0], null)).getView();
            assertEquals(a[1], text(screen, R.id.tvName));
            assertEquals(a[2], text(screen, R.id.tvType));
            // a trainer cannot edit the profile here
            assertEquals(a[0].startsWith("trainer"), !screen.findViewById(R.id.ivEdit).isShown());
        }
        View screen = fragment(openProfile("member@fitmax.example", null)).getView();
        // After the header's first three texts come the five tab labels, in this order.
        assertEquals(Arrays.asList("Favourites", "Messages", "Statistics", "Feed", "Instructor"), texts(screen).subList(3, 8));
        tap(screen, R.id.ivSta);
        assertTrue(texts(screen).containsAll(Arrays.asList("Workout", "Gym", "Last 30 days")));
        // No idle here: the notifications arrive asynchronously, so the wait polls for them.
        click(screen, R.id.ivMsg);
        waitFor("the notifications", () -> texts(screen).contains("Your membership"));
        // Switching to Messages replaces the statistics content.
        assertFalse(texts(screen).contains("Workout"));
    }

    @Test
    public void workoutStatisticsFollowThePeriodAndTheSummaryShowsThem() {
        server.table("workouts").clear();
        // Member 1 has workouts today (5 km), 20 days ago (3 km) and 400 days ago (10 km), so the
        // totals are 18.00 km, 3 workouts and 1100 calories. Member 3's workout must not count
        // anywhere.
        add("workouts", "1", 0, 1800, "distance", 5000, "duration", 1800, "calorie", 300);
        add("workouts", "1", 20 * DAY, 1200, "distance", 3000, "duration", 1200, "calorie", 200);
        add("workouts", "1", 400 * DAY, 3600, "distance", 10000, "duration", 3600, "calorie", 600);
        add("workouts", "3", 0, 600, "distance", 2000, "duration", 600, "calorie", 100);
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        tap(fragment(activity).getView(), R.id.ivSta);
        View page = ((ProfileFragment) fragment(activity)).statisticsFragment.workoutFragment.getView();
        // The record from 400 days ago is never in a period. Each period shows either today's
        // workout alone (5.00 km, 0:30:00, 1, 300) or today's with the one from 20 days ago (8.00
        // km, 0:50:00, 2, 500).
        for (int period = 3; period >= 0; period--) {
            pickPeriod(page, period);
            boolean both = twentyDaysAgoIn(period);
            waitFor("workouts in period " + period, () -> text(page, R.id.textDistance).equals(both ? "8.00" : "5.00"));
            assertEquals(Arrays.asList("Total km", "18.00", "1.8", "3", "1100", "Distance (km)", both ? "8.00" : "5.00",
                    both ? "0:50:00" : "0:30:00", both ? "2" : "1", both ? "500" : "300"), texts(page).subList(1, 11));
        }

        // the summary (ProfileLoadFragment) shows the last 30 days
        View summary = fragment(openProfile("member@fitmax.example", ProfileLoadFragment.class)).getView();
        // The summary shows the same totals with the last 30 days, which always include the
        // workout from 20 days ago.
        waitFor("the summary", () -> text(summary, R.id.textTotalKm).equals("18.00"));
        assertEquals(Arrays.asList("Mary Member", "Last 30 days", "18.00", "1.8", "3", "1100", "8.00", "0:50:00", "2", "500"),
                texts(summary).subList(1, 11));
    }

    @Test
    public void gymStatisticsCountCheckinsClassesAndFinishedSessions() {
        // Bookings and sessions are cleared, but check-ins are not, so the seeded check-ins add to
        // the two added here.
        server.table("bookings").clear();
        server.table("pt_classes").clear();
        add("checkins", "1", 0, 3600);
        add("checkins", "1", 20 * DAY, 1800);
        // Schedule 901 started a minute ago and 902 starts tomorrow, so the bookings linking to
        // them are one past class and one future class.
        JSONObject past = new JSONObject(), future = new JSONObject();
        past.put("rid", 901);
        past.put("start", FitmaxServer.formatDate(new Date(now - 60000)));
        future.put("rid", 902);
        future.put("start", FitmaxServer.formatDate(new Date(now + DAY)));
        server.table("schedules").addAll(Arrays.asList(past, future));
        add("bookings", "1", 0, 0, "schedule", 901, "status", "A");
        add("bookings", "1", 0, 0, "schedule", 902, "status", "A");
        // The figures expected below leave out the future booking and this cancelled one. The
        // booking 20 days ago with no status and no schedule is counted, but only when that day is
        // in the period.
        add("bookings", "1", 20 * DAY, 0, "status", "C");
        add("bookings", "1", 20 * DAY, 3600);
        add("pt_classes", "1", 0, 3600, "status", "F");
        // This finished session has no mid and is matched by the member's email in different
        // letter case, since the sessions figure reaches 2 when 20 days ago is in the period. The
        // Active session below is not counted.
        add("pt_classes", null, 20 * DAY, 3600, "status", "F", "email", "MEMBER@fitmax.example");
        add("pt_classes", "1", 0, 3600, "status", "A");
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        tap(fragment(activity).getView(), R.id.ivSta);
        StatisticsFragment statistics = ((ProfileFragment) fragment(activity)).statisticsFragment;
        ((ViewGroup) statistics.getView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        idle();
        View page = statistics.gymFragment.getView();
        for (int period = 3; period >= 0; period--) {
            pickPeriod(page, period);
            boolean both = twentyDaysAgoIn(period);
            waitFor("gym visits in period " + period, () -> text(page, R.id.textDistance).equals(both ? "2" : "1"));
            // seeded: 3 check-ins of 3.5 hours in 2017
            assertEquals(Arrays.asList("5", "5.0", "2", "2", both ? "2" : "1", both ? "1:30:00" : "1:00:00",
                    both ? "2" : "1", both ? "2" : "1"), texts(page).subList(1, 9));
        }
    }

    /** Starts the app as Android would, so that it loads the country codes the edit screen shows. */
    private void startApp() {
        launch(LoadingActivity.class);
        // The wait ends once the loading screen has started its next activity, which means its
        // loading is done.
        waitFor("the app loaded", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /** Picks a photo from the gallery the edit screen opens; returns the picture's bytes. */
    private byte[] pickPhoto(Activity activity, View screen) {
        tap(screen, R.id.imgPhoto);
        // The dialog's second item opens the gallery, as the ACTION_PICK check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // These bytes are served as the content of the picked URI, so the upload can later be
        // compared byte for byte with what the server returns.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 'f', 'i', 't', (byte) 0xFF, (byte) 0xD9};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // Handing the picked URI back as the gallery's result is how the edit screen receives the
        // photo.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        return photo;
    }

    /** Saves the edit screen and confirms; returns the server's message. */
    private String save(View edit, java.util.function.BooleanSupplier saved) {
        tap(edit, R.id.btnSave);
        dialogClick(R.id.btnYes);
        // The wait condition comes from the caller, because members and trainers are updated in
        // different cached objects.
        waitFor("the profile saved", saved);
        idle();
        return dialogMessage();
    }

    private byte[] fetch(String url) throws Exception {
        // Using the test server as an HTTP proxy sends the request for the photo's absolute URL to
        // the local server, whatever host the URL names.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        try (InputStream in = new URL(url).openConnection(proxy).getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void memberEditsTheProfileWithAPhotoThenReopensIt() throws Exception {
        startApp();
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        tap(fragment(activity).getView(), R.id.ivEdit);
        View edit = fragment(activity).getView();
        // The region shows as "Hong Kong SAR +852", which relies on the country codes startApp
        // loaded.
        assertEquals(Arrays.asList("Edit profile", "Mary Member", "member@fitmax.example", "Hong Kong SAR +852", "91234567",
                "Female", "01/05/1990", "165", "55", "Save"), texts(edit));
        // The trainer fields are hidden for a member.
        assertFalse(edit.findViewById(R.id.llTrainer).isShown());
        // an empty field is refused before anything is sent
        ((TextView) edit.findViewById(R.id.editMobile)).setText("");
        tap(edit, R.id.btnSave);
        assertEquals("Please enter a valid mobile number.", dialogMessage());
        dialogClick(R.id.btnClose);

        ((TextView) edit.findViewById(R.id.editMobile)).setText("98765432");
        ((TextView) edit.findViewById(R.id.editWeight)).setText("53");
        byte[] photo = pickPhoto(activity, edit);
        HttpClient app = HttpClient.getInstance(activity);
        // The wait ends when the client's cached member shows the new mobile.
        assertEquals("Your profile has been saved.", save(edit, () -> "98765432".equals(app.getMember().mobile)));

        // reopened after a fresh sign-in, the profile comes from the server
        ProfileActivity again = openProfile("member@fitmax.example", null);
        tap(fragment(again).getView(), R.id.ivEdit);
        // The new mobile and weight come back from the server, and the other fields are unchanged.
        assertEquals(Arrays.asList("98765432", "Female", "01/05/1990", "165", "53"), texts(fragment(again).getView()).subList(4, 9));
        assertTrue(app.getMember().photo.contains("/photos/"));
        // The photo URL must serve exactly the bytes that were picked.
        assertArrayEquals(photo, fetch(app.getMember().photo));
    }

    @Test
    public void trainerSavesTheTrainerFieldsFromTheSummary() {
        startApp();
        ProfileActivity activity = openProfile("trainer@fitmax.example", ProfileLoadFragment.class);
        tap(fragment(activity).getView(), R.id.ivEdit);
        View edit = fragment(activity).getView();
        // Texts from position 9 onwards are the trainer fields, ending with the Save button.
        assertEquals(Arrays.asList("Ten years of coaching.", "Weight loss", "ACE Certified", "Coach of the Year 2015", "Hiking",
                "Consistency beats intensity.", "Save"), texts(edit).subList(9, 16));
        ((TextView) edit.findViewById(R.id.editArea)).setText("Strength");
        ((TextView) edit.findViewById(R.id.editPhilo)).setText("Train smart.");
        HttpClient app = HttpClient.getInstance(activity);
        assertEquals("Your profile has been saved.", save(edit, () -> "Train smart.".equals(app.getTrainer().philo)));

        ProfileActivity again = openProfile("trainer@fitmax.example", ProfileLoadFragment.class);
        tap(fragment(again).getView(), R.id.ivEdit);
        // Only area and philosophy changed; the other four trainer fields are kept.
        assertEquals(Arrays.asList("Ten years of coaching.", "Strength", "ACE Certified", "Coach of the Year 2015", "Hiking",
                "Train smart."), texts(fragment(again).getView()).subList(9, 15));
    }

    private ListView openSettings(Activity activity) {
        tap(fragment(activity).getView(), R.id.btnFun);
        return fragment(activity).getView().findViewById(R.id.listSetting);
    }

    @Test
    public void settingsKeepTheEmailSwitchAndOpenAboutIntroAndLogOut() {
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        ListView list = openSettings(activity);
        // The list rows, by adapter position, are the e-mail switch (0), units (1), About (2),
        // terms (3), privacy (4), introduction (5) and log out (6). The texts also include the
        // title and the units row's current value.
        assertEquals(Arrays.asList("Settings", "E-mail notifications", "Unit of measurement", "Metric", "About",
                "Terms & Conditions", "Privacy Policy", "Introduction", "Log out"), texts(fragment(activity).getView()));
        android.widget.Switch email = row(list, 0).findViewById(R.id.sw);
        assertTrue(email.isChecked());
        email.performClick();
        // Turning the switch off is saved to the server as "N".
        waitFor("the setting saved", () -> "N".equals(server.find("members", "id", "1").getString("email_notify")));

        activity = openProfile("member@fitmax.example", null);
        // A HomeActivity started while reopening the profile is taken here, so the logout check
        // can confirm it finishes too.
        HomeActivity home = next(HomeActivity.class);
        list = openSettings(activity);
        // After reopening, the switch reflects the saved setting.
        assertFalse(((android.widget.Switch) row(list, 0).findViewById(R.id.sw)).isChecked());

        clickRow(activity, R.id.listSetting, 2);
        idle();
        assertTrue(fragment(activity) instanceof AboutFragment);
        back(activity);
        clickRow(activity, R.id.listSetting, 5);
        next(IntroActivity.class);

        // log out: Home, under the profile, ends the session and closes, back to the sign-in screen
        String session = HttpClient.getInstance(activity).getSessionKey();
        clickRow(activity, R.id.listSetting, 6);
        idle();
        assertEquals("Do you want to log out?", dialogMessage());
        dialogClick(R.id.btnYes);
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(HttpClient.getInstance(activity).isSignined());
        waitFor("the session ended", () -> server.find("sessions", "key", session) == null);
    }

    @Test
    public void imperialUnitsShowMilesInTheStatistics() {
        server.table("workouts").clear();
        // 8047 m shows as 5.00 miles, so the two workouts total 10.00 miles with 800 calories. The
        // one from 400 days ago is outside the last 30 days.
        add("workouts", "1", 0, 3000, "distance", 8047, "duration", 3000, "calorie", 400);
        add("workouts", "1", 400 * DAY, 3000, "distance", 8047, "duration", 3000, "calorie", 400);
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        openSettings(activity);
        clickRow(activity, R.id.listSetting, 1);
        idle();
        ListView units = fragment(activity).getView().findViewById(R.id.listView);
        assertEquals(Arrays.asList("Unit of measurement", "Metric", "Imperial"), texts(fragment(activity).getView()));
        // Metric is ticked first; picking Imperial moves the tick.
        assertTrue(row(units, 0).findViewById(R.id.tickView).isShown());
        clickRow(activity, R.id.listView, 1);
        idle();
        assertTrue(row(units, 1).findViewById(R.id.tickView).isShown());
        assertFalse(row(units, 0).findViewById(R.id.tickView).isShown());
        waitFor("imperial units", () -> HttpClient.getInstance(activity).isImperial());
        // The server stores the choice as uom 1.
        assertEquals(1, server.find("members", "id", "1").getIntValue("uom"));

        // Two backs return to the profile; reopening the settings shows the saved unit.
        back(activity);
        back(activity);
        openSettings(activity);
        assertEquals("Imperial", texts(fragment(activity).getView()).get(3));
        back(activity);
        tap(fragment(activity).getView(), R.id.ivSta);
        View page = ((ProfileFragment) fragment(activity)).statisticsFragment.workoutFragment.getView();
        waitFor("the statistics", () -> text(page, R.id.textDistance).equals("5.00"));
        // The headings switch to miles, and the period figure counts only today's workout.
        assertEquals(Arrays.asList("Total mile", "10.00", "1.7", "2", "800", "Distance (mile)", "5.00"), texts(page).subList(1, 8));
    }

    @Test
    public void termsAndPrivacyDocumentsOpen() {
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        openSettings(activity);
        // Each entry holds the settings row, the screen title, the document's first line and a
        // later line.
        String[][] documents = {{"3", "Terms & Conditions", "FitMax Terms & Conditions", "1. These terms apply"},
                {"4", "Privacy Policy", "FitMax Privacy Policy", "6. Ask the gym"}};
        for (String[] d : documents) {
            clickRow(activity, R.id.listSetting, Integer.parseInt(d[0]));
            idle();
            List<String> shown = texts(fragment(activity).getView());
            assertEquals(d[1], shown.get(0));
            // The body must start with the title line and contain the later line at the start of a
            // line.
            assertTrue(shown.get(1), shown.get(1).startsWith(d[2] + "\n") && shown.get(1).contains("\n" + d[3]));
            back(activity);
            assertTrue(fragment(activity) instanceof SettingFragment);
        }
    }

    @Test
    public void notificationsListTheMembersOwnAndOpenOne() {
        ProfileActivity corp = openProfile("corp@fitmax.example", null);
        tap(fragment(corp).getView(), R.id.ivMsg);
        ListView corpList = (ListView) ((ProfileFragment) fragment(corp)).messageFragment.getView();
        // The corporate account sees 3 notifications and the member sees 4, so each list holds
        // only that account's own.
        waitFor("the notifications", () -> corpList.getCount() == 3);

        ProfileActivity activity = openProfile("member@fitmax.example", null);
        tap(fragment(activity).getView(), R.id.ivMsg);
        ListView list = (ListView) ((ProfileFragment) fragment(activity)).messageFragment.getView();
        waitFor("the notifications", () -> list.getCount() == 4);
        assertEquals(Arrays.asList("Easter opening hours", "10/04/2017", "Your membership", "20/03/2017"), texts(list).subList(0, 4));
        shadowOf(list).performItemClick(1);
        idle();
        // The detail shows the title twice, then the date with time, then the body.
        assertEquals(Arrays.asList("Your membership", "Your membership", "Mon, Mar 20, 12:00",
                "Mary, your membership has been renewed until 31 March 2018. Thank you!"), texts(fragment(activity).getView()));
        back(activity);
        assertTrue(fragment(activity) instanceof ProfileFragment);
    }

    /** J32. Needs the feed area's favourite endpoints and screens and the schedule area's trainer screen. */
    @Test
    public void favouritesListWhatWasFavouritedAndOpenTheDetail() {
        signIn("member@fitmax.example", "secret1");
        HttpClient app = HttpClient.getInstance(RuntimeEnvironment.getApplication());
        boolean[] added = {false};
        // Favouriting trainer "1" straight through the client puts a trainer in the favourites
        // before the screens open. The flag is set only when the API result is 0.
        app.add_favorite("1", "T", app.new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                added[0] = resp.apiResult() == 0;
            }
        });
        waitFor("the trainer favourited", () -> added[0]);
        ProfileActivity activity = launch(ProfileActivity.class);
        FavouritesFragment favourites = ((ProfileFragment) fragment(activity)).favouritesFragment;
        ListView feeds = (ListView) favourites.feedFragment.getView();
        waitFor("the favourite feeds", () -> feeds.getAdapter() != null);
        // No feed has been favourited yet.
        assertEquals(0, feeds.getCount());

        // a feed favourited in the Feed tab shows in the profile's list
        FeedActivity feed = launch(FeedActivity.class);
        ListView list = fragment(feed).getView().findViewById(R.id.listView);
        waitFor("the feed", () -> list.getCount() > 0);
        shadowOf(list).performItemClick(0);
        idle();
        FeedDetailFragment detail = (FeedDetailFragment) fragment(feed);
        ListView comments = detail.getView().findViewById(R.id.listView);
        waitFor("the feed's comments", () -> comments.getAdapter() != null);
        String title = detail.getFeed().title;
        tap(detail.getView(), R.id.btnFun);
        dialogClick(R.id.btnYes);
        // The profile's list, still open, picks up the feed favourited in the other activity.
        waitFor("the favourite feed listed", () -> feeds.getCount() == 1);
        assertEquals(Arrays.asList(title), texts(feeds).subList(0, 1));
        shadowOf(feeds).performItemClick(0);
        idle();
        // Tapping the favourite opens the feed detail inside the profile activity.
        assertEquals(title, ((FeedDetailFragment) fragment(activity)).getFeed().title);
        back(activity);

        ((ViewGroup) favourites.getView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        idle();
        ListView trainers = (ListView) favourites.trainerFragment.getView();
        // The trainer favourited at the start is listed with the type label.
        waitFor("the favourite trainers", () -> trainers.getCount() == 1);
        assertEquals(Arrays.asList("Tom Lee", "Personal Trainer"), texts(trainers));
        shadowOf(trainers).performItemClick(0);
        idle();
        assertTrue(fragment(activity) instanceof TrainerDetailFragment);
    }

    @Test
    public void memberWithoutAStoredRegionSavesTheProfile() {
        // Without a stored country code, the edit screen must still save.
        server.find("members", "id", "1").remove("country_code");
        startApp();
        ProfileActivity activity = openProfile("member@fitmax.example", null);
        tap(fragment(activity).getView(), R.id.ivEdit);
        View edit = fragment(activity).getView();
        ((TextView) edit.findViewById(R.id.editWeight)).setText("54");
        HttpClient app = HttpClient.getInstance(activity);
        assertEquals("Your profile has been saved.", save(edit, () -> Integer.valueOf(54).equals(app.getMember().weight)));
        assertEquals(54, server.find("members", "id", "1").getIntValue("weight"));
    }

    /** Where weeks start on Monday, this week's statistics count from Monday. */
    @Test
    public void thisWeekStartsOnTheLocalesFirstDay() {
        Locale locale = Locale.getDefault();
        // The UK locale makes Monday the first day of the week. The finally block restores the old
        // default so that other tests are not affected.
        Locale.setDefault(Locale.UK);
        try {
            server.table("workouts").clear();
            add("workouts", "1", 0, 1800, "distance", 5000, "duration", 1800, "calorie", 300);
            // Eight days back is always before the start of this week, so only today's workout and
            // check-in count: 5.00 km and 1 visit.
            add("workouts", "1", 8 * DAY, 1200, "distance", 3000, "duration", 1200, "calorie", 200);
            add("checkins", "1", 0, 3600);
            add("checkins", "1", 8 * DAY, 3600);
            ProfileActivity activity = openProfile("member@fitmax.example", null);
            tap(fragment(activity).getView(), R.id.ivSta);
            StatisticsFragment statistics = ((ProfileFragment) fragment(activity)).statisticsFragment;
            View workouts = statistics.workoutFragment.getView();
            pickPeriod(workouts, 1);
            waitFor("this week's workouts", () -> text(workouts, R.id.textDistance).equals("5.00"));
            ((ViewGroup) statistics.getView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
            idle();
            View gym = statistics.gymFragment.getView();
            pickPeriod(gym, 1);
            waitFor("this week's check-ins", () -> text(gym, R.id.textDistance).equals("1"));

            View summary = fragment(openProfile("member@fitmax.example", ProfileLoadFragment.class)).getView();
            // The summary's picker gives the same this-week figure as the workout page.
            pickPeriod(summary, 1);
            waitFor("this week in the summary", () -> text(summary, R.id.textDistance).equals("5.00"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
