/*
 * Base for the LF tests: before each test it turns the fake Bluetooth adapter on, marks the phone
 * as having BLE and lets Robolectric bind the app's real services; after each test it clears that
 * setting. inReach() fits a console into the shadows, over GATT for a BleConsole or over the
 * shared RFCOMM socket for a ClassicConsole. startLfConnect() then launches the activity and
 * answers its location request. scanQr() renders a QR code to a picture, runs the scanner on it
 * and feeds the result back. Subclasses call inReach, startLfConnect and scanQr in that order.
 */
package com.mivolin.fitmax;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

import equipment.BleConsole;
import equipment.ClassicConsole;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A phone with Bluetooth on, Android's binding of the app's services, and an LF console stand-in in reach. */
public abstract class LfTestCase extends FitmaxTestCase {

    /**
     * Every remote device here is looked up by this one address, so the GATT interceptor, the scan
     * result and the socket all belong to the same device.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    protected Context app;

    @Before
    public void bluetoothOn() {
        // A JVM-wide system property, cleared after each test so it does not carry into other
        // tests.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(adapter()).setEnabled(true);
        // BLE is the default; the classic-link tests switch it off.
        phoneHasBle(true);
    }

    @After
    public void noRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    protected BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    protected void phoneHasBle(boolean ble) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
    }

    /** The console advertises over BLE and takes a GATT connection: its services, its answers through the gatt's callback. */
    protected BluetoothDevice inReach(BleConsole console) {
        BluetoothDevice device = adapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(console.name);
        // Runs when the app calls connectGatt on the device. It registers every console service,
        // allows notifications on each of their characteristics, and wraps the app's callback with
        // console.link, so the console sees the app's requests and can answer them.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            for (BluetoothGattService service : console.services()) {
                link.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    link.allowCharacteristicNotification(characteristic);
                }
            }
            link.setGattCallback(console.link(gatt, link.getGattCallback()));
            // Posted rather than called, so the connection callback arrives on the main looper
            // after connectGatt has returned and the wrapped callback is in place.
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(ADDRESS));
        });
        // One advertisement with signal strength -60 and timestamp 0; the activity's scan finds
        // this single result.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(console.advertisement()), -60, 0));
        return device;
    }

    /** The console on the other end of the RFCOMM socket (Robolectric gives every device the same one). */
    protected void inReach(ClassicConsole console) throws Exception {
        // Any UUID works because the socket is shared; the console reads what the app writes from
        // the sink and writes into the feeder for the app to read.
        BluetoothSocket socket = adapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
        console.link(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    /** LFConnectActivity started: the SDK under its licence rules, then the location permission asked for and granted. */
    protected LFConnectActivity startLfConnect() {
        LFConnectActivity activity = launch(LFConnectActivity.class);
        waitFor("the location permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants whatever was asked and answers with two grant results; the assertion after it
        // checks that coarse location was asked for first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        return activity;
    }

    /** Taps the QR button; the scanner sees the console's QR code and its result goes back to the activity. */
    protected void scanQr(LFConnectActivity activity, String qr) throws Exception {
        // Encodes qr as a 240 by 240 matrix and copies it pixel for pixel, black where a module is
        // set and white elsewhere.
        BitMatrix code = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The temp file is removed when the JVM exits; the system property named by
        // CaptureActivity.PICTURE carries its path to the scanner built below.
        File file = File.createTempFile("console-qr", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty(CaptureActivity.PICTURE, file.getPath());

        click(fragment(activity).getView(), R.id.ivConnect);
        // Robolectric only records the started intent, so the test builds CaptureActivity with it,
        // takes its result code and intent, and hands them back to the activity, then idles so the
        // activity handles them.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    protected static boolean shown(LFConnectActivity activity, int id) {
        View v = fragment(activity).getView().findViewById(id);
        // False when the current fragment's layout has no view with that id, not only when the
        // view is hidden.
        return v != null && v.isShown();
    }
}
