/*
 * Drives LFConnectActivity end to end under Robolectric against BLE and Bluetooth classic consoles
 * from the equipment package. It covers licence handling, connecting by QR code, the live stream
 * on screen, the result screen and saving, noise on the classic link, and teardown. Most tests go
 * through connected() or connectClassic(), which put a console in reach, start the activity
 * through its permission request, scan a QR code and wait until the connected view shows.
 * Assertions read the current fragment's TextViews through text(), the fake server's tables,
 * shared preferences and Robolectric shadows. Console stream and finish calls are followed by
 * idle() or waitFor, so the posted work reaches the UI before anything is checked.
 */
package com.mivolin.fitmax;

import android.Manifest;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lf.api.WorkoutManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.UUID;

import equipment.BleConsole;
import equipment.ClassicConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J52 LF connect start, J53 connect by QR (BLE, classic), J54 live workout, J55 result and save. */
public class LfConnectTest extends LfTestCase {

    /**
     * The QR code the tests expect to connect; the classic tests append an address parameter to
     * it.
     */
    private static final String QR = "http://vtqa.lfconnect.example/qr?t=c&l=4521&x=77";
    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own console;
     * connected() puts this one in reach and the BLE tests stream from it.
     */
    private final BleConsole console = new BleConsole(false, "Treadmill 4521", 1, 23, 95, 400);

    /** The console's QR code scanned and the console connected: "press QUICK START" shows. */
    private LFConnectActivity connected() throws Exception {
        inReach(console);
        LFConnectActivity activity = startLfConnect();
        return connect(activity, QR);
    }

    /**
     * Takes an activity already past its permission request, so callers run startLfConnect()
     * first.
     */
    private LFConnectActivity connect(LFConnectActivity activity, String qr) throws Exception {
        scanQr(activity, qr);
        waitFor("the console to connect", () -> shown(activity, R.id.connectedView));
        // Advances the main looper clock by three seconds, running tasks the activity posted with
        // a delay, so callers see the screen that follows connectedView; the startView check after
        // connect relies on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static String text(View screen, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void refusedLicenceStartsWithinTheSdksTwoWeeksAndScansForTheConsole() {
        inReach(console);
        LFConnectActivity activity = startLfConnect();

        // The server records one licence check; the cache entry under that preference key and the
        // single found device show that the start carried on to scanning.
        assertEquals("YOUR_LF_CONNECT_API_KEY", server.table("lf_license_checks").getJSONObject(0).getString("licenseKey"));
        assertTrue(app.getSharedPreferences("lfconnectCache", Context.MODE_PRIVATE).contains("kcehctsal"));
        assertEquals(1, activity.foundDevices.size());
        assertEquals("Treadmill 4521", ((ScanResult) activity.foundDevices.get(0)).getScanRecord().getDeviceName());
    }

    @Test
    public void refusedLicenceAfterTwoWeeksShowsTheFailure() {
        // Fifteen days in milliseconds is 15 × 86,400,000 = 1,296,000,000, one day past two weeks;
        // the long literal keeps the arithmetic in long.
        long fifteenDaysAgo = System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000;
        // commit() writes synchronously, so the value is stored before the activity launches and
        // reads it.
        app.getSharedPreferences("lfconnectCache", Context.MODE_PRIVATE).edit().putLong("kcehctsal", fifteenDaysAgo).commit();
        LFConnectActivity activity = launch(LFConnectActivity.class);

        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot connect to the equipment: Invalid License", ShadowToast.getTextOfLatestToast());
        // No permission was requested, so the activity stopped before the scan's permission step.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void qrCodeOfTheConsoleConnectsOverBleAndAsksForQuickStart() throws Exception {
        inReach(console);
        LFConnectActivity activity = startLfConnect();
        // A QR code with other query values is refused first with the failure toast, and the
        // connect button stays shown, so the same activity can then connect with QR.
        scanQr(activity, "http://vtqa.lfconnect.example/qr?t=s&l=4521");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot connect to the equipment"));
        assertTrue(shown(activity, R.id.connectButtonView));

        connect(activity, QR);
        assertTrue(shown(activity, R.id.startView));
        assertEquals("Press QUICK START Button on Console\nto start your workout", text(fragment(activity).getView(), R.id.tvStart));
        assertEquals(2, WorkoutManager.getInstance().LFOPEN_SERIES_VERSION);
        assertEquals(1, WorkoutManager.getInstance().getDeviceType());
    }

    @Test
    public void liveWorkoutShowsTheConsolesStream() throws Exception {
        LFConnectActivity activity = connected();
        // With 60 s, 1000 and 10.0 streamed, the screen shows 0:01:00, 1.00 (1000 / 1000) and
        // 10.00; the pace 6.0 is 60 / 10.0 minutes per unit of distance.
        console.stream(60, 1000, 10.0, 120, 10);
        idle();

        View screen = fragment(activity).getView();
        assertTrue(fragment(activity) instanceof LFWorkoutFragment);
        assertEquals("0:01:00", text(screen, R.id.tvDuration));
        assertEquals("1.00", text(screen, R.id.tvDistance));
        assertEquals("10.00", text(screen, R.id.tvSpeed));
        assertEquals("10", text(screen, R.id.tvCalorie));
        assertEquals("6.0", text(screen, R.id.tvPace));

        // A second stream updates the same screen: 75 s shows as 0:01:15 and 1290 as 1.29.
        console.stream(75, 1290, 12.0, 128, 14);
        idle();
        assertEquals("0:01:15", text(screen, R.id.tvDuration));
        assertEquals("1.29", text(screen, R.id.tvDistance));
        assertEquals("12.00", text(screen, R.id.tvSpeed));
        assertEquals("14", text(screen, R.id.tvCalorie));
    }

    @Test
    public void workoutResultIsSaved() throws Exception {
        signIn("member@fitmax.example", "secret1");
        LFConnectActivity activity = connected();
        console.stream(1800, 5000, 10.0, 130, 300);
        idle();
        // finish() after the stream moves the activity to SaveLFWorkoutFragment; 1800 s shows as
        // 0:30:00 and 5000 as 5.00.
        console.finish(1800, 5000, 10.0, 130, 300);
        idle();

        assertTrue(fragment(activity) instanceof SaveLFWorkoutFragment);
        View screen = fragment(activity).getView();
        assertEquals("0:30:00", text(screen, R.id.tvDuration));
        assertEquals("5.00", text(screen, R.id.tvDistance));
        assertEquals("300", text(screen, R.id.tvCalorie));
        assertEquals("6.0", text(screen, R.id.tvPace));
        // The save screen formats speed with one decimal (10.0), while the live screen uses two
        // (10.00).
        assertEquals("10.0", text(screen, R.id.tvSpeed));
        assertEquals("Treadmill", text(screen, R.id.tvAct));

        ((TextView) screen.findViewById(R.id.fldTitle)).setText("Morning run");
        click(screen, R.id.btnSave);
        // Saving finishes the activity, so isFinishing tells the test the save has gone through.
        waitFor("the workout to be saved", activity::isFinishing);
        // add_workout is the Workouts area's (stubs/server WorkoutApi, table "workouts")
        com.alibaba.fastjson.JSONObject saved = server.table("workouts").getJSONObject(server.table("workouts").size() - 1);
        assertEquals("Morning run", saved.getString("name"));
        assertEquals("Treadmill", saved.getString("act"));
        assertEquals(5000, saved.getIntValue("distance"));
        assertEquals(1800, saved.getIntValue("duration"));
        assertEquals(300, saved.getIntValue("calorie"));
        // The saved speed is the 10.0 divided by 3.6, about 2.78, within 0.01; distance and
        // duration are saved as the streamed 5000 and 1800.
        assertEquals(10 / 3.6, saved.getDoubleValue("speed"), 0.01);
    }

    @Test
    public void phoneWithoutBleConnectsOverBluetoothClassicAndTheResultReachesTheSaveScreen() throws Exception {
        ClassicConsole classic = new ClassicConsole(64, 1);
        LFConnectActivity activity = connectClassic(classic);

        // At 12.0 the pace is 60 / 12.0 = 5.0; 600 s shows as 0:10:00 and 2000 as 2.00.
        classic.stream(600, 2000, 12.0, 125, 150);
        waitFor("the stream", () -> fragment(activity) instanceof LFWorkoutFragment);
        assertEquals("0:10:00", text(fragment(activity).getView(), R.id.tvDuration));
        assertEquals("2.00", text(fragment(activity).getView(), R.id.tvDistance));
        assertEquals("12.00", text(fragment(activity).getView(), R.id.tvSpeed));
        assertEquals("5.0", text(fragment(activity).getView(), R.id.tvPace));

        // finish() takes the distance as 2.0 where stream() took 2000; the save screen still shows
        // pace 5.0 and the 150 calories.
        classic.finish(600, 2.0, 12.0, 125, 150);
        waitFor("the result", () -> fragment(activity) instanceof SaveLFWorkoutFragment);
        assertEquals("5.0", text(fragment(activity).getView(), R.id.tvPace));
        assertEquals("150", text(fragment(activity).getView(), R.id.tvCalorie));
        // received holds the bytes the app wrote to the socket, in order; the test checks the
        // second one and the last one.
        assertEquals(0x0A, (int) classic.received.get(1));
        assertEquals(0x0C, (int) classic.received.get(classic.received.size() - 1));
    }

    /** A phone without BLE connected to the console over Bluetooth classic, by its QR code. */
    private LFConnectActivity connectClassic(ClassicConsole classic) throws Exception {
        // With BLE switched off the activity takes the classic path; the address parameter
        // appended to QR names the device whose socket the console is linked to.
        phoneHasBle(false);
        inReach(classic);
        LFConnectActivity activity = connect(startLfConnect(), QR + "&a=" + ADDRESS);
        // Returns only after byte 0x11 has reached the console, so tests start streaming after
        // that handshake step.
        waitFor("the packet size asked for", () -> classic.received.contains(0x11));
        return activity;
    }

    /** Over Bluetooth classic, the console connected and then some packets whose first byte is not F1 (line noise). */
    private LFConnectActivity classicAfterNoise(ClassicConsole classic, int noisyPackets) throws Exception {
        LFConnectActivity activity = connectClassic(classic);
        // Robolectric returns the same socket for every device, so this random UUID still gives
        // the socket the app reads; writing into its input feeder puts packets ahead of the
        // console's own.
        OutputStream toApp = shadowOf(adapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .getInputStreamFeeder();
        for (int i = 0; i < noisyPackets; i++) {
            // Each write is one six-byte packet, and noisyPackets of them are queued before any
            // real stream.
            toApp.write(new byte[]{0x00, 0x00, 0x02, 0x13, 0x00, (byte) 0xEB});
        }
        return activity;
    }

    @Test
    public void classicLinkReadsTheStreamAfterAPacketWithAWrongStartByte() throws Exception {
        ClassicConsole classic = new ClassicConsole(64, 1);
        // One bad packet first, and the next real stream still shows 0:10:00.
        LFConnectActivity activity = classicAfterNoise(classic, 1);
        classic.stream(600, 2000, 12.0, 125, 150);
        waitFor("the stream", () -> fragment(activity) instanceof LFWorkoutFragment);
        assertEquals("0:10:00", text(fragment(activity).getView(), R.id.tvDuration));
    }

    @Test
    public void classicLinkStaysUpWhenAPacketComesAfterThreeBadOnes() throws Exception {
        ClassicConsole classic = new ClassicConsole(64, 1);
        // Three bad packets come before the real stream.
        LFConnectActivity activity = classicAfterNoise(classic, 3);
        classic.stream(600, 2000, 12.0, 125, 150);
        waitFor("the stream", () -> fragment(activity) instanceof LFWorkoutFragment);
        // A second packet after the first also reaches the screen, 660 s as 0:11:00 and 2200 as
        // 2.20, so the link stayed up after the three bad packets.
        classic.stream(660, 2200, 12.0, 126, 165);
        waitFor("the next second", () -> "0:11:00".equals(text(fragment(activity).getView(), R.id.tvDuration)));
        assertEquals("2.20", text(fragment(activity).getView(), R.id.tvDistance));
    }

    @Test
    public void classicResultWithoutHeartRateReachesTheSaveScreen() throws Exception {
        ClassicConsole classic = new ClassicConsole(64, 1);
        LFConnectActivity activity = connectClassic(classic);

        // A zero in the heart rate place, as the test name has it, still leads to a save screen
        // with the 180 calories.
        classic.stream(900, 2500, 10.0, 0, 180);
        waitFor("the stream", () -> fragment(activity) instanceof LFWorkoutFragment);
        classic.finish(900, 2.5, 10.0, 0, 180);
        waitFor("the result", () -> fragment(activity) instanceof SaveLFWorkoutFragment);
        assertEquals("180", text(fragment(activity).getView(), R.id.tvCalorie));
    }

    @Test
    public void workoutResultCarriesThePaceOfItsSpeed() throws Exception {
        connected();
        console.stream(1800, 5000, 10.0, 130, 300);
        idle();
        console.finish(1800, 5000, 10.0, 130, 300);
        // The result arrives as an app log line; its text after this prefix is the result's JSON,
        // parsed below.
        String logged = "EquipmentObserver onWorkoutResultReceived, workoutresult: ";
        waitFor("the result's log", () -> server.table("app_logs").stream()
                .anyMatch(log -> ((com.alibaba.fastjson.JSONObject) log).getString("log").startsWith(logged)));
        String log = server.table("app_logs").stream().map(l -> ((com.alibaba.fastjson.JSONObject) l).getString("log"))
                .filter(l -> l.startsWith(logged)).findFirst().get();
        // averagePace 6.0 follows from averageSpeed 10.0 as 60 / 10.0.
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(log.substring(logged.length()));
        assertEquals(10.0, result.getDoubleValue("averageSpeed"), 0.01);
        assertEquals(6.0, result.getDoubleValue("averagePace"), 0.01);
    }

    @Test
    public void qrCodeThatIsNoAddressIsRefusedAsUnsupportedEquipment() throws Exception {
        inReach(console);
        LFConnectActivity activity = startLfConnect();
        scanQr(activity, "http://vtqa.lfconnect.example/qr?t=s&l=4521");
        String unsupported = ShadowToast.getTextOfLatestToast();

        // A QR code that holds no address gets the same toast as the unsupported one before it,
        // and the connect button stays shown.
        scanQr(activity, "WIFI:S:FitmaxGym;T:WPA;P:members;;");
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.id.connectButtonView));
    }

    @Test
    public void connectingAgainLetsGoOfTheFirstConnection() throws Exception {
        LFConnectActivity first = connected();
        // The first activity finishes after connecting; the second launch is waited on until it
        // asks for a permission, which means its SDK has started.
        first.finish();
        LFConnectActivity again = launch(LFConnectActivity.class);
        waitFor("the SDK", () -> shadowOf(again).getLastRequestedPermission() != null);
        // Counts the bound service connections before the second connect; the same count
        // afterwards shows that connecting again added none.
        int bound = shadowOf((android.app.Application) app).getBoundServiceConnections().size();

        connect(again, QR);
        assertTrue(shown(again, R.id.startView));
        assertEquals(bound, shadowOf((android.app.Application) app).getBoundServiceConnections().size());
    }

    @Test
    public void scanStartsWhenOnlyTheCameraIsAskedFor() {
        // Location is granted in advance, so the only permission asked for is the camera; once it
        // is granted, the found-device list holds the console.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        inReach(console);
        LFConnectActivity activity = launch(LFConnectActivity.class);
        waitFor("the camera permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, activity.foundDevices.size());
    }

    @Test
    public void closedScreenStopsItsScanAndHearsNoMoreFromTheConsole() throws Exception {
        // All four permissions are granted up front, so setup() runs straight through to scanning
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        inReach(console);
        ActivityController<LFConnectActivity> scanning = Robolectric.buildActivity(LFConnectActivity.class).setup();
        waitFor("the scan", () -> scanning.get().foundDevices.size() == 1);
        // Taking the controller through pause, stop and destroy must leave no scan callback
        // registered with the LE scanner.
        scanning.pause().stop().destroy();
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        ActivityController<LFConnectActivity> connected = Robolectric.buildActivity(LFConnectActivity.class).setup();
        connect(connected.get(), QR);
        connected.pause().stop().destroy();
        // After the connected activity is destroyed, a stream from the console leaves its workout
        // field null.
        console.stream(60, 1000, 10.0, 120, 10);
        idle();
        assertNull(connected.get().workout);
    }
}
