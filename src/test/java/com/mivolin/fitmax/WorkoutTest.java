/*
 * Exercises the app's Workout tab under Robolectric with native graphics: viewing, editing,
 * sharing and deleting a saved workout, adding a manual workout with a camera photo, taking and
 * picking photos while tracking, GPS tracking from simulated locations, and choosing and playing
 * music. Before each test a content provider on the MediaStore authority serves a fixed song list,
 * and the MusicPlayer singleton field is cleared by reflection. Each tracking activity a test
 * opens is recorded so that its route tracking is stopped after the test. The helpers hand
 * activity results back by hand, tap items in the latest menu dialog and answer the photo request
 * the app made last with a small JPEG.
 */
package com.mivolin.fitmax;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Location;
import com.mivolin.fitmax.util.MusicPlayer;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J46 Workout tab, J47 manual workout, J48 photos, J49 GPS tracking, J50 music. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutTest extends FitmaxTestCase {

    /**
     * Paths the provider reports for its songs; the music test registers the same strings with
     * ShadowMediaPlayer and compares the player's data source against them, so the provider and
     * the assertions must use one array.
     */
    private static final String[] SONGS = {"/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3", "/sdcard/Music/c.mp3"};

    /** The device's MediaStore: its music (display name and file, one row without a file), besides the camera's file scans. */
    public static class MediaStoreProvider extends MediaProvider {
        /**
         * Every query gets the same four rows, whatever URI, projection or selection is asked for.
         * The row with a null DATA column lets the music test check that a song without a file is
         * left out of the picker: Broken.mp3 is missing from the titles it expects.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"Alpha.mp3", SONGS[0]});
            cursor.addRow(new Object[]{"Broken.mp3", null});
            cursor.addRow(new Object[]{"Bravo.mp3", SONGS[1]});
            cursor.addRow(new Object[]{"Charlie.mp3", SONGS[2]});
            return cursor;
        }
    }

    /**
     * Tracking activities opened during the current test, filled by startTracking and by the music
     * test, and drained in stopTracking.
     */
    private final List<WorkoutTrackActivity> tracking = new ArrayList<>();

    /** A device without saved photos and a music player as at the app's start. */
    @Before
    public void freshDevice() throws Exception {
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore queries in this test
        // reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // mInstance is a private static field, hence setAccessible; setting it to null on the
        // class (no instance) clears the singleton before each test.
        Field player = MusicPlayer.class.getDeclaredField("mInstance");
        player.setAccessible(true);
        player.set(null, null);
    }

    @After
    public void stopTracking() {
        // Runs after every test, passed or failed, and stops each recorded activity's route
        // tracking.
        for (WorkoutTrackActivity activity : tracking) activity.getRouteTracker().stopTracking();
    }

    /**
     * Signs in, launches the Workout tab and runs the main looper until it is idle, so the tab's
     * fragment is in place for the caller.
     */
    private WorkOutActivity openTab() {
        signIn("member@fitmax.example", "secret1");
        WorkOutActivity tab = launch(WorkOutActivity.class);
        idle();
        return tab;
    }

    /**
     * Taps Track on the tab's fragment, takes the activity it started and records it so
     * stopTracking can stop it.
     */
    private WorkoutTrackActivity startTracking(WorkOutActivity tab) {
        click(fragment(tab).getView(), R.id.btnTrack);
        WorkoutTrackActivity activity = next(WorkoutTrackActivity.class);
        tracking.add(activity);
        return activity;
    }

    /** Hands the finished activity's result back to the activity that started it, as Android would. */
    private static void returnResult(Activity caller, Activity started) {
        // Failing here means the started activity never called finish, which makes that the
        // reported error instead of a missing result in the caller.
        assertTrue(started.isFinishing());
        // The started activity's own intent is passed as the request, so the caller gets back the
        // request code it used when it started that activity.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps the item of the menu on screen that has the title. */
    private void chooseMenu(String title) {
        // Only the most recent dialog is searched, so the menu must be the last dialog the app
        // showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by the exact string of toString; the first match is clicked, and a
            // title with no match ends the test through fail.
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The camera (or the gallery) gives back a picture for the photo request the app made last. */
    private void photoResult(Activity activity) throws Exception {
        // The next started activity must be the camera or gallery request; any other action fails
        // the assertion in the else branch.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picture;
        Intent data = null;
        // The camera branch writes the picture to the path held in MediaProvider.scanned and
        // returns no data intent; the gallery branch writes a temp file and returns its URI as the
        // data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            picture = new File(MediaProvider.scanned);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            picture = File.createTempFile("picked", ".jpg");
            data = new Intent().setData(Uri.fromFile(picture));
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 bitmap compressed to JPEG at quality 90, so the file is a non-empty,
            // decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Counts views with the id imageView below root (root included) that are shown; isShown is
     * false when the view or any ancestor is not visible.
     */
    private static int shownImages(View root) {
        int n = 0;
        // For example, a gallery holding one picture gives 1, and the add-workout image row with
        // its add tile plus one photo gives 2.
        if (root.getId() == R.id.imageView && root.isShown()) n++;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += shownImages(((ViewGroup) root).getChildAt(i));
        }
        return n;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabStartsManualTrackedAndEquipmentWorkouts() {
        WorkOutActivity tab = openTab();
        click(fragment(tab).getView(), R.id.btnAddWorkout);
        // Each button is checked through the activity it starts: Add Workout opens
        // AddWorkoutActivity, Track opens WorkoutTrackActivity with "Run" as the default activity
        // type.
        assertTrue(fragment(next(AddWorkoutActivity.class)) instanceof AddWorkoutFragment);
        WorkoutTrackActivity track = startTracking(tab);
        assertTrue(fragment(track) instanceof WorkoutTrackFragment);
        assertEquals("Run", track.getTracking().realmGet$act());
        click(fragment(tab).getView(), R.id.btnLFConnect);
        // LFConnectActivity is only read from the started intent, which must carry "Treadmill" as
        // its act extra.
        Intent lf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LFConnectActivity.class.getName(), lf.getComponent().getClassName());
        assertEquals("Treadmill", lf.getStringExtra("act"));
    }

    @Test
    public void savedWorkoutIsShownEditedSharedAndDeleted() {
        // The saved workout is put straight into the server's workouts table; the test then reads
        // that same object to see the app's update reach the server.
        JSONObject saved = new JSONObject();
        saved.put("rid", server.newId());
        saved.put("mid", "1");
        saved.put("act", "Treadmill");
        saved.put("name", "Lunch run");
        saved.put("note", "Easy pace");
        saved.put("start", "2024-05-01 12:00:00");
        saved.put("end", "2024-05-01 12:30:00");
        // With 5000 for distance and 1800 for duration, the detail view below shows "5.00" km and
        // "0:30:00".
        saved.put("distance", 5000);
        saved.put("duration", 1800);
        saved.put("calorie", 300);
        saved.put("pace", 6.0);
        saved.put("score", 3);
        server.table("workouts").add(saved);
        // One Image row whose tid equals the workout's rid, so the detail view shows exactly one
        // photo.
        Image photo = new Image();
        photo.realmSet$tid(saved.getLongValue("rid"));
        Realm.getDefaultInstance().copyToRealm(photo);

        WorkOutActivity tab = openTab();
        waitFor("listed", () -> texts(fragment(tab).getView()).contains("Lunch run"));
        ListView list = fragment(tab).getView().findViewById(R.id.listView);
        // Tapping the first row opens the workout's details inside the same tab.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View view = fragment(tab).getView();
        // The exact texts, in screen order, of the detail view.
        assertEquals(List.of("Lunch run", "Treadmill", "Duration", "0:30:00", "Distance", "5.00", "km", "Speed", "0.0", "km/h", "6.0",
                "min/km", "Calories", "300", "kcal", "Easy pace"), texts(view));
        // The title field stays disabled until Edit is chosen from the menu.
        assertFalse(view.findViewById(R.id.fldTitle).isEnabled());
        assertEquals(1, shownImages(view));

        click(view, R.id.btnFun);
        chooseMenu("Edit");
        ((EditText) view.findViewById(R.id.fldTitle)).setText("Long lunch run");
        ((EditText) view.findViewById(R.id.fldNote)).setText("Hard");
        ((android.widget.RatingBar) view.findViewById(R.id.ratingBar)).setRating(5);
        click(view, R.id.btnUpdate);
        // The server record is checked by its note, since the update reaches the server
        // asynchronously.
        waitFor("updated", () -> "Hard".equals(saved.getString("note")));
        waitFor("listed again", () -> texts(fragment(tab).getView()).contains("Long lunch run"));
        assertEquals(5, saved.getIntValue("score"));

        // The list is looked up again because it was refreshed after the update, and the edited
        // workout is opened once more.
        list = fragment(tab).getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        click(fragment(tab).getView(), R.id.btnFun);
        chooseMenu("Share");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share chooser carries the actual share intent in EXTRA_INTENT; its text must contain
        // the workout link ending in the rid.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text itself is the failure message, so a mismatch shows what was shared.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.gymclub.example/workout/" + saved.get("rid")));

        click(fragment(tab).getView(), R.id.btnFun);
        chooseMenu("Delete");
        assertEquals("Delete this workout?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Deleting must both return the tab to WorkoutFragment and empty the server table; the
        // next wait checks that the refreshed list drops the title.
        waitFor("deleted", () -> fragment(tab) instanceof WorkoutFragment && server.table("workouts").isEmpty());
        waitFor("listed again without it", () -> !texts(fragment(tab).getView()).contains("Long lunch run"));
    }

    @Test
    public void manualWorkoutIsSavedAndListedWithItsPhotoKeptOnTheDevice() throws Exception {
        WorkOutActivity tab = openTab();
        click(fragment(tab).getView(), R.id.btnAddWorkout);
        AddWorkoutActivity add = next(AddWorkoutActivity.class);
        View form = fragment(add).getView();
        assertEquals("Run", text(form, R.id.tvAct));

        // Saving without a title only shows the message; the assertion below checks nothing
        // reached the server.
        click(form, R.id.btnSave);
        assertEquals("Please enter the workout title.", dialogMessage());
        assertEquals(0, server.table("workouts").size());

        click(form, R.id.vAct);
        idle();
        // The fourth button in the activity picker is tapped, but the picker stays open, which the
        // assertion message calls equipment.
        click(fragment(add).getView(), R.id.btnAct04);
        idle();
        assertTrue("equipment cannot be picked here", fragment(add) instanceof SelectActivityFragment);
        // The second button picks Walk and returns to the form.
        click(fragment(add).getView(), R.id.btnAct02);
        idle();
        form = fragment(add).getView();
        assertEquals("Walk", text(form, R.id.tvAct));

        ((EditText) form.findViewById(R.id.fldTitle)).setText("Evening walk");
        ((EditText) form.findViewById(R.id.tvDistance)).setText("4.5");
        ((EditText) form.findViewById(R.id.tvCalorie)).setText("210");
        // Opens the duration dialog with its minutes NumberPicker.
        click(form, R.id.tvDuration);
        // 45 typed into the minutes picker, then the keyboard's Done
        NumberPicker minutes = ShadowDialog.getLatestDialog().findViewById(R.id.pickMin);
        // The picker's text field is the EditText among its children; typing alone does not change
        // its value, so the field is focused, given 45 and committed with the keyboard's Done
        // action before btnDone.
        EditText typed = null;
        for (int i = 0; i < minutes.getChildCount(); i++) {
            if (minutes.getChildAt(i) instanceof EditText) typed = (EditText) minutes.getChildAt(i);
        }
        typed.requestFocus();
        typed.setText("45");
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btnDone);
        // 45 minutes is shown as "00:45:00" on this form, with two hour digits, unlike the
        // "0:45:00" in the list row below.
        assertEquals("00:45:00", text(form, R.id.tvDuration));

        // the first tile adds a photo: one from the camera
        form.findViewById(R.id.imageRecyclerView).findViewById(R.id.imageView).performClick();
        chooseMenu("Take photo");
        photoResult(add);
        assertEquals(2, shownImages(form.findViewById(R.id.imageRecyclerView)));

        click(form, R.id.btnSave);
        waitFor("saved", add::isFinishing);
        JSONObject saved = server.table("workouts").getJSONObject(0);
        assertEquals("Walk", saved.getString("act"));
        // 4.5 km typed gives 4500 in the saved record and 45 minutes gives 2700, i.e. 45 × 60
        // seconds.
        assertEquals(4500, saved.getIntValue("distance"));
        assertEquals(2700, saved.getIntValue("duration"));
        assertEquals(210, saved.getIntValue("calorie"));
        long rid = saved.getLongValue("rid");
        // The photo stays on the device as an Image row in Realm keyed by the workout's rid (tid)
        // and sorted by ordering; its file must exist.
        List<Image> photos = Realm.getDefaultInstance().where(Image.class).equalTo("tid", rid).findAllSorted("ordering");
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0).realmGet$photo()).exists());

        // The add activity's result goes back to the tab so the tab refreshes its list.
        returnResult(tab, add);
        waitFor("listed", () -> texts(fragment(tab).getView()).contains("Evening walk"));
        // The list row starts with the activity "Walk " and holds distance and duration separated
        // by two spaces.
        assertTrue(texts(fragment(tab).getView()).toString(), texts(fragment(tab).getView()).stream().anyMatch(t -> t.startsWith("Walk ") && t.contains("4.50 km  0:45:00")));
    }

    @Test
    public void photosTakenAndPickedAreShownInTheGallery() throws Exception {
        WorkoutTrackActivity track = startTracking(openTab());
        click(fragment(track).getView(), R.id.butCamera);
        chooseMenu("Take photo");
        // Taking a photo on the tracking screen switches to WorkoutGalleryFragment showing that
        // one photo.
        photoResult(track);
        assertTrue(fragment(track) instanceof WorkoutGalleryFragment);
        assertEquals(1, shownImages(fragment(track).getView()));

        // Back returns to the tracking screen, where the camera button is tapped again.
        track.onBackPressed();
        idle();
        click(fragment(track).getView(), R.id.butCamera);
        chooseMenu("Choose from gallery");
        photoResult(track);
        assertEquals(2, shownImages(fragment(track).getView()));

        track.onBackPressed();
        idle();
        click(fragment(track).getView(), R.id.butCamera);
        // View photos opens the gallery without a new request and shows both the camera and the
        // gallery picture.
        chooseMenu("View photos");
        assertTrue(fragment(track) instanceof WorkoutGalleryFragment);
        assertEquals(2, shownImages(fragment(track).getView()));
        // Every image the activity holds points at a non-empty file.
        for (Image image : track.getImages()) assertTrue(new File(image.realmGet$photo()).length() > 0);
    }

    /**
     * Builds a GPS-provider location at the given time in milliseconds; its elapsed-realtime nanos
     * are set from the same value times 1,000,000, so both times on the location agree.
     */
    private static android.location.Location fix(double lat, double lng, long time) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000L);
        return fix;
    }

    @Test
    public void gpsTrackingFollowsTheFixesPausesMapsAndSavesTheRoute() throws Exception {
        // Location permission is granted first, before tracking starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WorkOutActivity tab = openTab();
        WorkoutTrackActivity track = startTracking(tab);
        View screen = fragment(track).getView();
        // the fixes come just after the clock's second tick, so the average speed is over 2 s
        waitFor("the clock runs", () -> text(screen, R.id.tvDuration).equals("0:00:02"));

        // Three points, each 0.001 degrees north and east of the one before.
        double[][] route = {{22.2800, 114.1600}, {22.2810, 114.1610}, {22.2820, 114.1620}};
        long t = System.currentTimeMillis();
        float[] leg = new float[1];
        double metres = 0;
        LocationManager gps = (LocationManager) track.getSystemService(Context.LOCATION_SERVICE);
        // Each point is sent 2000 ms after the one before, and the expected distance is summed
        // with Location.distanceBetween, the same formula the assertions compare with.
        for (int i = 0; i < route.length; i++) {
            shadowOf(gps).simulateLocation(fix(route[i][0], route[i][1], t + i * 2000));
            if (i > 0) {
                android.location.Location.distanceBetween(route[i - 1][0], route[i - 1][1], route[i][0], route[i][1], leg);
                metres += leg[0];
            }
        }
        idle();
        double distance = metres;
        // The distance is shown in km with two decimals, in US format.
        waitFor("the distance", () -> text(screen, R.id.tvDistance).equals(String.format(Locale.US, "%.2f", distance / 1000)));
        // Speed is the distance over 2 s in km/h; for example 300 m gives 300 / 2 × 3.6 = "540.0".
        assertEquals(String.format(Locale.US, "%.1f", distance / 2 * 3.6), text(screen, R.id.tvSpeed));
        // Calories are km × 1.036 × 55, truncated: for example 300 m gives 0.3 × 1.036 × 55 =
        // 17.094, shown as "17".
        assertEquals(Integer.toString((int) (distance * 1.036 / 1000 * 55)), text(screen, R.id.tvCal));

        click(screen, R.id.butPause);
        // The sleep and idle let the pause take effect before its duration is read; after another
        // 1.5 s the clock must still show that value.
        Thread.sleep(100);
        idle();
        String paused = text(screen, R.id.tvDuration);
        Thread.sleep(1500);
        idle();
        assertEquals(paused, text(screen, R.id.tvDuration));
        assertFalse(screen.findViewById(R.id.butPause).isShown());
        click(screen, R.id.butResume);
        waitFor("the clock runs again", () -> !text(screen, R.id.tvDuration).equals(paused));

        click(screen, R.id.butMap);
        MapActivity map = next(MapActivity.class);
        View routeView = map.findViewById(R.id.routeView);
        Bitmap drawn = Bitmap.createBitmap(routeView.getWidth(), routeView.getHeight(), Bitmap.Config.ARGB_8888);
        routeView.draw(new Canvas(drawn));
        // The route passes through the centre of the drawn route view, so the centre pixel has the
        // wo_track_4 color and the corner pixel at (2, 2) does not.
        assertEquals("the route passes the middle", map.getResources().getColor(R.color.wo_track_4),
                drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertNotEquals(map.getResources().getColor(R.color.wo_track_4), drawn.getPixel(2, 2));

        // Stop is tapped while paused; the save form then shows the type "Run" and the tracked
        // distance.
        click(screen, R.id.butPause);
        click(screen, R.id.butStop);
        idle();
        View save = fragment(track).getView();
        assertTrue(texts(save).contains("Run"));
        assertTrue(texts(save).contains(String.format(Locale.US, "%.2f", distance / 1000)));
        ((EditText) save.findViewById(R.id.fldTitle)).setText("Harbour run");
        click(save, R.id.btnSave);
        waitFor("saved", track::isFinishing);
        // The tracking activity's result goes back to the tab so the saved workout shows in its
        // list.
        returnResult(tab, track);
        waitFor("listed", () -> texts(fragment(tab).getView()).contains("Harbour run"));

        long rid = server.table("workouts").getJSONObject(0).getLongValue("rid");
        List<Location> back = new ArrayList<>();
        // The route is read back from the server through the app's own HTTP client, one Location
        // per item of the reply.
        track.httpClient().workout_location_list(rid, track.httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                for (int i = 0; i < resp.apiList().size(); i++) back.add(new Location(resp.apiList().getJSONObject(i)));
            }
        });
        waitFor("the route", () -> !back.isEmpty());
        // The server keeps every point, in the order sent, with coordinates equal to within 1e-9.
        assertEquals(route.length, back.size());
        for (int i = 0; i < route.length; i++) {
            assertEquals(route[i][0], back.get(i).realmGet$lat(), 1e-9);
            assertEquals(route[i][1], back.get(i).realmGet$lng(), 1e-9);
        }
    }

    /**
     * Reads the private mediaPlayer field of the MusicPlayer singleton by reflection, so the test
     * can check what is playing.
     */
    private static MediaPlayer player() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(MusicPlayer.getInstance());
    }

    private static int playIcon(View button) {
        // Returns the resource id that the button's background drawable was created from, telling
        // the play icon from the pause icon.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void songsPickedFromTheDevicePlayPauseAndSkip() throws Exception {
        // Each path gets media info (180000 ms long, no preparation delay); Robolectric's
        // ShadowMediaPlayer does not accept a data source that has none.
        for (String song : SONGS) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(180000, 0));
        signIn("member@fitmax.example", "secret1");
        // The tracking screen is launched directly rather than through the tab, so it is recorded
        // by hand for stopTracking.
        WorkoutTrackActivity track = launch(WorkoutTrackActivity.class);
        tracking.add(track);
        idle();

        click(fragment(track).getView(), R.id.butMusic);
        idle();
        BaseFragment music = fragment(track);
        assertTrue(music instanceof SelectMusicFragment);
        ListView list = music.getView().findViewById(R.id.listView);
        // Broken.mp3, the row without a file, is not listed.
        assertEquals(List.of("Select music", "Done", "Select all", "Unselect", "Alpha.mp3", "Bravo.mp3", "Charlie.mp3"), texts(music.getView()));
        // Positions 1 and 3 pick Alpha and Charlie, as the player checks below show; position 2,
        // Bravo, stays unticked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        assertTrue(list.getChildAt(1).findViewById(R.id.tickView).isShown());
        assertFalse(list.getChildAt(2).findViewById(R.id.tickView).isShown());
        // tvRight closes the picker and returns to the tracking screen with the music buttons.
        click(music.getView(), R.id.tvRight);
        idle();

        View screen = fragment(track).getView();
        View play = screen.findViewById(R.id.butPlayMusic);
        click(screen, R.id.butPlayMusic);
        idle();
        // Play starts the first picked song and switches the button to the pause icon.
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(SONGS[0]), shadowOf(player()).getDataSource());
        assertEquals(R.drawable.but_music_pause, playIcon(play));

        // Forward and backward move only among the picked songs and wrap around: Alpha forward
        // gives Charlie, forward again gives Alpha, backward gives Charlie; Bravo is skipped and
        // playback goes on.
        click(screen, R.id.butForward);
        assertEquals(DataSource.toDataSource(SONGS[2]), shadowOf(player()).getDataSource());
        click(screen, R.id.butForward);
        assertEquals(DataSource.toDataSource(SONGS[0]), shadowOf(player()).getDataSource());
        click(screen, R.id.butBackward);
        assertEquals(DataSource.toDataSource(SONGS[2]), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());

        // Tapping play again pauses the player and brings back the play icon.
        click(screen, R.id.butPlayMusic);
        idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.but_music_play, playIcon(play));
    }

    @Test
    public void gpsTrackingCountsNoWayGoneWhilePaused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WorkoutTrackActivity track = startTracking(openTab());
        View screen = fragment(track).getView();
        // The clock must run before the first point is sent.
        waitFor("the clock runs", () -> text(screen, R.id.tvDuration).equals("0:00:01"));
        double[][] route = {{22.2800, 114.1600}, {22.2810, 114.1610}, {22.2820, 114.1620}, {22.2830, 114.1630}};
        long t = System.currentTimeMillis();
        LocationManager gps = (LocationManager) track.getSystemService(Context.LOCATION_SERVICE);
        // The first point comes before the pause, two more arrive while paused, and after resume
        // route[2] is sent again before route[3].
        shadowOf(gps).simulateLocation(fix(route[0][0], route[0][1], t));
        idle();
        click(screen, R.id.butPause);
        shadowOf(gps).simulateLocation(fix(route[1][0], route[1][1], t + 2000));
        shadowOf(gps).simulateLocation(fix(route[2][0], route[2][1], t + 4000));
        idle();
        click(screen, R.id.butResume);
        shadowOf(gps).simulateLocation(fix(route[2][0], route[2][1], t + 6000));
        shadowOf(gps).simulateLocation(fix(route[3][0], route[3][1], t + 8000));
        idle();

        float[] leg = new float[1];
        // Only the leg from route[2] to route[3] after resume may count; neither the points sent
        // while paused nor the jump from route[0] to route[2] across the pause add distance.
        android.location.Location.distanceBetween(route[2][0], route[2][1], route[3][0], route[3][1], leg);
        waitFor("the distance walked since the pause", () -> text(screen, R.id.tvDistance).equals(String.format(Locale.US, "%.2f", leg[0] / 1000)));
    }
}
