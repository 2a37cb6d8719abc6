/*
 * Connects the phone to fitness equipment through the com.lf.api SDK and turns what the equipment
 * reports into a Tracking record for the workout screens. onCreate makes sure Bluetooth is on and
 * starts LfconnectDataService. Once the service reports success and any needed permissions are
 * granted, a BLE scan fills foundDevices. A connection is then made either by connectProximity,
 * which picks the strongest adjusted signal, or by a QR result handled in onActivityResult. As the
 * registered EquipmentObserver, the activity updates the shared workout and images fields, signals
 * rootFragment and workoutFragment through message codes, and resets the workout on disconnect or
 * error.
 */
package com.mivolin.fitmax;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.MusicPlayer;
import com.mivolin.fitmax.widget.BaseActivity;
import com.google.gson.Gson;
import com.lf.api.CardioEquipmentInfo;
import com.lf.api.DataServiceConnectionListener;
import com.lf.api.ENVIRONMENT;
import com.lf.api.EquipmentObserver;
import com.lf.api.LfconnectDataService;
import com.lf.api.WorkoutManager;
import com.lf.api.WorkoutResult;
import com.lf.api.exceptions.EquipmentBluetoothNotEnabledException;
import com.lf.api.exceptions.PermissionsException;
import com.lf.api.exceptions.PhoneHardwareNotCompatibleException;
import com.lf.api.exceptions.UnsupportedEquipmentException;
import com.lf.api.models.EquipmentInformation;
import com.lf.api.models.EquipmentState;
import com.lf.api.models.ReplayableResult;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Demonstrated how to initialize the SDK, scan for bluetooth devices, and handle
 * the equipment connection and the workout result object received.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LFConnectActivity extends BaseActivity<LFConnectFragment> implements EquipmentObserver {


    private static final String TAG = LFConnectActivity.class.getName();
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult switch on, so each value
     * must stay distinct from the others.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 100;
    private static final int PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int REQUEST_ENABLE_BT = 101;
    public static final int REQUEST_SCAN_QR = 111;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set only in the data service's onSuccess callback; it gates the scan started after the user
     * enables Bluetooth, so that path cannot scan before the SDK is ready.
     */
    private boolean sdkInitialized;
    /**
     * Raw list of ScanResult, wrapped so that single add and clear calls are synchronized; every
     * reader casts elements back to ScanResult. It is filled by the scan callbacks and cleared
     * whenever scanning is stopped.
     */
    List foundDevices = Collections.synchronizedList(new ArrayList<ScanResult>());
    /**
     * Activity label copied into each new Tracking; it comes from the "act" intent extra or falls
     * back to Constants.ACTIVITIES[3].
     */
    private String act;
    /**
     * One callback instance is used for every startScan and stopScan, because stopScan needs the
     * same object that started the scan.
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {

            super.onBatchScanResults(results);
            StringBuilder sb = new StringBuilder();
            // Batch results take the device's first UUID and add every matching result with no
            // address check, unlike onScanResult, which goes through addOrUpdate.
            for (ScanResult result : results) {
                UUID uid = result.getDevice().getUuids()[0].getUuid();
                sb.append(uid);
                sb.append(":");
                if (WorkoutManager.isLFBLE(uid)) {
                    sb.append("1");
                    foundDevices.add(result);
                } else {
                    sb.append("0");
                }
                sb.append("; ");

            }
            if (sb.length() > 0) {
            }
            // The Handler is created on the callback's thread, and checkClosestLFDevice runs 3000
            // ms after each batch.
            Handler findNearestHandler = new Handler();
            findNearestHandler.postDelayed(checkClosestLFDevice, 3000);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            StringBuilder sb = new StringBuilder();
            // Results whose scan record advertises no service UUIDs are skipped; otherwise only
            // the first advertised UUID decides whether the device counts as equipment.
            if (result.getScanRecord().getServiceUuids() != null) {
                UUID uid = result.getScanRecord().getServiceUuids().get(0).getUuid();
                sb.append(uid);
                sb.append(":");
                if (WorkoutManager.isLFBLE(uid)) {
                    sb.append("1");
                    addOrUpdate(result);
                } else {
                    sb.append("0");
                }
                sb.append("; ");

            }
            if (sb.length() > 0) {
            }
            if (foundDevices.size() > 0) {
            }

        }
    };

    Runnable checkClosestLFDevice = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Kept so that onDestroy, onConnected and the QR path stop the same scan; it is null until a
     * scan starts and is set back to null on disconnect.
     */
    private BluetoothLeScanner scanner;

    /**
     * Serialises SDK objects such as results, streams and states into the log lines.
     */
    Gson gson = new Gson();
    List<Image> images;
    /**
     * Current workout, created by the first stream or result callback, which also fixes its start
     * time and act. It is set back to null, together with images, on disconnect or error, so the
     * next session starts a fresh record.
     */
    Tracking workout;

    /**
     * Startup runs two asynchronous steps in parallel: the system dialog that asks to enable
     * Bluetooth and the SDK initialisation. Whichever finishes last starts the scan. If Bluetooth
     * is still off when onSuccess runs, getBluetoothLeScanner returns null and no scan starts; the
     * REQUEST_ENABLE_BT result then starts it.
     */
    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            act = bundle.getString("act");
        }

         if (act == null) {
             act = Constants.ACTIVITIES[3];
         }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Log.d(TAG, "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);

        // BluetoothManager.getAdapter exists only from API 18, so older devices fall back to the
        // static default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
         // The user's answer returns as REQUEST_ENABLE_BT in onActivityResult.
         httpClient().lf_log("bluetooth disabled!");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        LfconnectDataService dataService = new LfconnectDataService();
        // The listener runs once initialisation finishes; on error it only logs and shows a toast,
        // so sdkInitialized stays false and nothing scans.
        dataService.initialize(this, "YOUR_LF_CONNECT_API_KEY", ENVIRONMENT.useQA(), new DataServiceConnectionListener() {
            @Override
            public void onError(int errorCode, String description) {
                Log.d(TAG, "onError: " + errorCode);
                Log.d(TAG, "onError: " + description);
                httpClient().lf_log("DataServiceConnectionListener onError, errorCode: " + errorCode +
                ", description: " + description);

                Toast.makeText(LFConnectActivity.this, getString(R.string.connectLFfailure) + ": " + description, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                sdkInitialized = true;
                httpClient().lf_log("DataServiceConnectionListener onError, onSuccess ");
                // A false return means nothing was requested, so the scan can start now; a true
                // return leaves the scan to onRequestPermissionsResult.
                if (!requestPermissionsIfNeeded()) {
                    httpClient().lf_log("Permissions grant");
                    scanLeDevice(true);
                }

            }
        });


    }

    /*
   Requests the location or camera permissions if missing; returns true when a request was made.
    */
    private boolean requestPermissionsIfNeeded() {
        // Below API 23 permissions are granted at install, so it returns false. Location is
        // requested only when both fine and coarse are missing, so either one counts as enough.
        // Camera is checked only when location is present.
        httpClient().lf_log("requestPermissionsIfNeeded");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                return true;
            } else if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                return true;
            }

        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        httpClient().lf_log("onRequestPermissionsResult, requestCode: " + requestCode);
        // Permission requests in this class come only from requestPermissionsIfNeeded, so these
        // two codes cover every request made here.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    httpClient().lf_log("onRequestPermissionsResult, granted ");
                    scanLeDevice(true);

                } else {
                    httpClient().lf_log("onRequestPermissionsResult, permission denied ");
                }
                return;
            }
            case PERMISSIONS_REQUEST_CAMERA: {
                // asked for only once location was granted, so the scan needs nothing more
                scanLeDevice(true);
                return;
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Stops the scan and detaches this observer so the scanner and the WorkoutManager
        // singleton no longer call back into a destroyed activity.
        if (scanner != null) scanner.stopScan(mLeScanCallback);
        if (WorkoutManager.getInstance() != null) WorkoutManager.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    /**
     * A fresh scanner is fetched on each start because getBluetoothLeScanner gives null while
     * Bluetooth is off and a new instance once it is on again. Stopping also clears foundDevices,
     * so a later nearest-device search sees only new sightings.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDevice(final boolean enable) {

        httpClient().lf_log("scanLeDevice, enable: " + enable);
        httpClient().lf_log("scanLeDevice, mBluetoothAdapter: " + mBluetoothAdapter);
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {

            scanner = mBluetoothAdapter.getBluetoothLeScanner();
            httpClient().lf_log("scanLeDevice, scanner: " + scanner);
            if (scanner != null) {
                scanner.startScan(mLeScanCallback);
            }
        } else {
            scanner.stopScan(mLeScanCallback);
            foundDevices.clear();

        }
    }

    // This is for a arraylist of BLE devices.
    void addOrUpdate(ScanResult scanResult) {
        // Devices are matched by hardware address and the first ScanResult kept for an address is
        // never replaced, so later sightings with a different RSSI are dropped.
        for (Object result : foundDevices) {
            if (((ScanResult) result).getDevice().getAddress().equals(scanResult.getDevice().getAddress())) {
                return;
            }
        }
        foundDevices.add(scanResult);
    }

    // The is used to find the closets LF device to the phone.
    private ScanResult getNearestDevice() {
        // Returns null when foundDevices is empty. On the first pass max is the candidate itself,
        // so no switch happens. RSSI is negative, so scaling by 0.8 moves a UUID_WAHOO reading
        // toward zero and favours it. For example, a plain device at -55 loses to a UUID_WAHOO
        // device at -65, because (int)(-65 * 0.8) = -52 and -52 > -55; the cast truncates toward
        // zero, so -63 becomes -50.
        ScanResult max = null;
        for (Object device : foundDevices) {
            ScanResult candidate = (ScanResult) device;
            int rssi = candidate.getRssi();
            final double WAHOO_SHARED_ID_ADJUSTMENT = .8;
            if (WorkoutManager.UUID_WAHOO.equals(candidate.getScanRecord().getServiceUuids().get(0).getUuid())) {
                rssi = (int) (rssi * WAHOO_SHARED_ID_ADJUSTMENT);
            }
            if (max == null) {
                max = candidate;
            }
            int maxRSSI = max.getRssi();
            if (WorkoutManager.UUID_WAHOO.equals(max.getScanRecord().getServiceUuids().get(0).getUuid())) {
                maxRSSI = (int) (maxRSSI * WAHOO_SHARED_ID_ADJUSTMENT);
            }
            if (rssi > maxRSSI) {
                max = candidate;
            }
        }
        return max;
    }

    /*
     * Attempt to start a new bluetooth connection to connect to the nearest LF equipment.
     */
    public void connectProximity() {
        // The observer is registered before connecting so that connection callbacks reach this
        // activity; this happens even when no device was found.
        WorkoutManager.getInstance().registerObserver(this);
        ScanResult nearest = getNearestDevice();

        if (nearest != null) {
            Log.d(TAG, "dv name " + nearest.getScanRecord().getDeviceName());
            final UUID vendorID = nearest.getScanRecord().getServiceUuids().get(0).getUuid();

            // LFOpen protocol version of the equipment
            int lfopenVersion = 0;
            // UUID_WAHOO devices get version 3 when their advertised name contains "lf" in any
            // case and version 2 otherwise. Any exception, such as a missing name, also gives 2,
            // and every other vendor UUID gives 1.
            if (WorkoutManager.UUID_WAHOO.equals(vendorID)) {
                try {
                    if (nearest.getScanRecord().getDeviceName().toLowerCase().contains("lf")) {
                        lfopenVersion = 3;
                    } else {
                        lfopenVersion = 2;
                    }
                } catch (Exception e) {
                    lfopenVersion = 2;
                }
            } else {
                lfopenVersion = 1;
            }
            try {
                WorkoutManager.getInstance().connectBluetoothLE(nearest.getDevice(), lfopenVersion);
            } catch (UnsupportedEquipmentException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.connectLFfailure) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (PhoneHardwareNotCompatibleException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.connectLFfailure) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Disabled
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);
        Log.d(TAG, "intent: " + intent);
        httpClient().lf_log("onActivityResult, requestCode: " + requestCode +
                ", resultCode: " + resultCode + ", intent: " + intent);
        // REQUEST_ENABLE_BT scans only when the SDK has already initialised; otherwise onSuccess
        // starts the scan itself.
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK && sdkInitialized) {
                scanLeDevice(true);
            }

        } else if (requestCode == REQUEST_SCAN_QR) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String result = null;
                    // Only result_type 1 supplies a string; type 2 and any other value leave
                    // result null, so nothing is connected.
                    if (extras.getInt("result_type") == 1) {
                        result = extras.getString("result_string");
                    } else if (extras.getInt("result_type") == 2) {
                    }
                    if (result != null) {
                        Log.d(TAG, "result " + result);
                        httpClient().lf_log(
                                "onActivityResult, qr result: " + result);
                        try {
                            // The order is register, then login, then connect, so that observer
                            // callbacks raised during connection are delivered here.
                            WorkoutManager.getInstance().registerObserver(this);
                            WorkoutManager.getInstance().login(null);

                            // Connect with the equipment based on the phones hardware
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                // For android devices that support LE
                                httpClient().lf_log("onActivityResult, connectBluetoothLE");
                                WorkoutManager.getInstance().connectBluetoothLE(result);
                            } else {
                                // For devices without LE.
                                WorkoutManager.getInstance().connectBluetoothClassic(result);
                                httpClient().lf_log("onActivityResult, connectBluetoothClassic");
                            }

                            // The proximity scan stops only after the connect call returns without
                            // throwing; on any caught exception it keeps running and foundDevices
                            // is kept.
                            if (scanner != null) {
                                scanner.stopScan(mLeScanCallback);
                                foundDevices.clear();
                            }
                        } catch (UnsupportedEquipmentException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.connectLFfailure) + ": " +
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                            httpClient().lf_log("onActivityResult, UnsupportedEquipmentException: " +
                                    e.getMessage());
                        } catch (PhoneHardwareNotCompatibleException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.connectLFfailure) + ": " +
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                            httpClient().lf_log("onActivityResult, PhoneHardwareNotCompatibleException: " +
                                    e.getMessage());
                        } catch (EquipmentBluetoothNotEnabledException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.connectLFfailure) + ": " +
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                            httpClient().lf_log("onActivityResult, EquipmentBluetoothNotEnabledException: " +
                                    e.getMessage());
                        } catch (PermissionsException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.connectLFfailure) + ": " +
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                            httpClient().lf_log("onActivityResult, PermissionsException: " +
                                    e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.connectLFfailure) + ": " +
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                            httpClient().lf_log("onActivityResult, Exception: " +
                                    e.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onInit() {
        httpClient().lf_log("EquipmentObserver onInit: " + WorkoutManager.getInstance().getDeviceType());
    }

    @Override
    public void onConnection() {
        httpClient().lf_log("EquipmentObserver onConnection: " + WorkoutManager.getInstance().getDeviceType());
    }

    @Override
    public void onConnected(int lfOpenVersion, EquipmentInformation equipmentInformation) {

        httpClient().lf_log("EquipmentObserver onConnected, lfopenversion: " + lfOpenVersion +
                ", information" + equipmentInformation);
        // Returns the root fragment to its connected view and stops scanning; scanner stays set,
        // so onDestroy stops it again.
        rootFragment.handler.sendEmptyMessage(LFConnectFragment.SHOW_CONNECTED);
        if (scanner != null) {
            scanner.stopScan(mLeScanCallback);
        }

    }

    @Override
    public List<WorkoutPreset> onSendingWorkoutPreset() {
        Toast.makeText(this, "On sending preset " + WorkoutManager.getInstance().getDeviceType(), Toast.LENGTH_LONG).show();
        httpClient().lf_log("EquipmentObserver onSendingWorkoutPreset: " + WorkoutManager.getInstance().getDeviceType());
        // Returns null, so this activity supplies no presets.
        return null;
    }

    @Override
    public void onWorkoutPresetSent(int lfopenPresetIndex) {
        httpClient().lf_log("EquipmentObserver onWorkoutPresetSent, index: " + lfopenPresetIndex);
    }

    @Override
    public void onWorkoutResultReceived(WorkoutResult workoutresult) {
        Log.d("Demo", "summary " + workoutresult.getAverageSpeed());
        httpClient().lf_log("EquipmentObserver onWorkoutResultReceived, workoutresult: " + gson.toJson(workoutresult));

        // A result can arrive without any earlier stream, in which case a record is started here;
        // start and end are then the same epoch second.
        if (workout == null) {
            images = new ArrayList<>();
            workout = new Tracking();
            workout.act = act;
            workout.start = System.currentTimeMillis()/1000;
        }
        // Times are whole epoch seconds, since integer division drops the milliseconds.
        workout.end = System.currentTimeMillis()/1000;
        // Dividing by 3.6 is the km/h-to-m/s factor, so 10.8 becomes 3.0. Pace is 1000 / 60.0 /
        // speed, which is 5.56 at 3.0, i.e. minutes per 1000 distance units. Speeds under 0.0001
        // give a pace of 0 instead of a huge or infinite value.
        workout.speed = workoutresult.getAverageSpeed() / 3.6;
        if(workout.speed <0.0001) {
            workout.pace = 0;
        } else {
            workout.pace = 1000 / 60.0 / workout.speed;
        }
        // Finishing a result stops playback and asks the workout fragment to save; the record
        // stays set until disconnect or error clears it.
        MusicPlayer.getInstance().stop();
        if (workoutFragment != null) {
            workoutFragment.handler.sendEmptyMessage(LFWorkoutFragment.SAVE_WORKOUT);
        }
    }

    @Override
    public void onStreamReceived(WorkoutStream workoutstream) {
        httpClient().lf_log("EquipmentObserver onStreamReceived, workoutstream: " + gson.toJson(workoutstream));
        double speed = workoutstream.getCurrentSpeed();
        // Rounds to one decimal before conversion: 12.34 becomes 123.4, then 123, then 12.3.
        speed = Math.round(speed*10.0)/10.0;

        // The first stream both creates the record and switches the root fragment to its workout
        // view; later streams only overwrite fields.
        if (workout == null) {
            images = new ArrayList<>();
            workout = new Tracking();
            workout.act = act;
            workout.start = System.currentTimeMillis()/1000;
            rootFragment.handler.sendEmptyMessage(LFConnectFragment.SHOW_WORKOUT);
        }
        // Distance is scaled by ten (1.5 becomes 15). Duration and calories are truncated toward
        // zero, so 61.9 seconds is stored as 61.
        workout.distance = workoutstream.getAccumulatedDistance() * 10;
        workout.duration = Double.valueOf(workoutstream.getWorkoutElapseSeconds()).longValue();
        workout.speed = speed / 3.6;
        workout.calorie = Double.valueOf(workoutstream.getAccumulatedCalories()).intValue();
        if(workout.speed <0.0001) {
            workout.pace = 0;
        } else {
            workout.pace = 1000 / 60.0 / workout.speed;
        }
        // workoutFragment stays null until something assigns it, so updates sent before then are
        // skipped.
        if (workoutFragment != null) {
            workoutFragment.handler.sendEmptyMessage(LFWorkoutFragment.UPDATE_DATA);
        }

    }

    @Override
    public void onDisconnected() {
        httpClient().lf_log("EquipmentObserver onDisconnected");
        // The record is cleared first, so a stream arriving after this starts a new Tracking.
        workout = null;
        images = null;
        // This runs on the UI thread because new Handler() binds to the calling thread's Looper.
        // Nulling scanner makes the next scanLeDevice(true) fetch a new one. The adapter is turned
        // off and back on 2000 ms later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WorkoutManager.getInstance().logout();
                WorkoutManager.getInstance().stop();
                scanner = null;
                mBluetoothAdapter.disable();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.enable();
                    }
                }, 2000);
            }
        });
        rootFragment.handler.sendEmptyMessage(LFConnectFragment.SHOW_CONNECTED);
        MusicPlayer.getInstance().stop();
    }

    @Override
    public void onError(Exception e) {
        httpClient().lf_log("EquipmentObserver onError, e: " + e.getMessage());
        // Unlike onDisconnected, this only resets the record and the root view; music, the SDK
        // session and the adapter are left as they are.
        workout = null;
        images = null;
        rootFragment.handler.sendEmptyMessage(LFConnectFragment.SHOW_CONNECTED);
    }

    @Override
    public void onDisplaySettingsRequest() {
        httpClient().lf_log("EquipmentObserver onDisplaySettingsRequest");
    }

    @Override
    public void onWorkoutResultStartTransfer(float pct) {
        httpClient().lf_log("EquipmentObserver onWorkoutResultStartTransfer, percent: " + pct);
    }

    @Override
    public void onAutologinSent() {
        httpClient().lf_log("EquipmentObserver onAutologinSent");
    }

    @Override
    public void onWorkoutPaused() {
        Toast.makeText(this, "Paused workout", Toast.LENGTH_SHORT).show();
        httpClient().lf_log("EquipmentObserver onWorkoutPaused");
    }

    @Override
    public void onWorkoutResume() {
        Toast.makeText(this, "Resumed workout", Toast.LENGTH_SHORT).show();
        httpClient().lf_log("EquipmentObserver onWorkoutResume");
    }

    @Override
    public void onEquipmentIdle() {
        httpClient().lf_log("EquipmentObserver onEquipmentIdle");
    }

    @Override
    public void onWahooEquipmentType(int equipmentType) {
        httpClient().lf_log("EquipmentObserver onWahooEquipmentType, type:" + equipmentType);
    }

    @Override
    public void onWahooCSafeIDRetrieved(int csafeID) {
        httpClient().lf_log("EquipmentObserver onWahooCSafeIDRetrieved, csafeId:" + csafeID);
    }

    @Override
    public void onAck(byte ackCommandID, int ackRC) {
        httpClient().lf_log("EquipmentObserver onAck, command:" + ackCommandID + ", status: " + ackRC);
    }

    @Override
    public void onLfopen2StateChange(EquipmentState equipmentState) {
        httpClient().lf_log("EquipmentObserver onLfopen2StateChange, state:" + gson.toJson(equipmentState));
    }

    @Override
    public void onEquipmentInfo(CardioEquipmentInfo cardioEquipmentInfo) {
        httpClient().lf_log("EquipmentObserver onEquipmentInfo, info:" + cardioEquipmentInfo.deviceType);
    }

    @Override
    public List<ReplayableResult> onSendingReplayableResults(int maxReplys) {
        httpClient().lf_log("EquipmentObserver onSendingReplayableResults, equipmentId: " + maxReplys);
        // Returns null, so no replayable results are supplied.
        return null;
    }

    @Override
    public void onUserUpdateFromConsole() {
        httpClient().lf_log("EquipmentObserver onUserUpdateFromConsole");
    }

    public String getAct() {
        return act;
    }

    /**
     * Changes only the act copied into the next Tracking; a record already in progress keeps its
     * own value.
     */
    public void setAct(String act) {
        this.act = act;
    }
    /**
     * Read with a null check before each message is sent.
     */
    LFWorkoutFragment workoutFragment;
    /**
     * Created when the activity is constructed on the main thread; its single handled code pushes
     * an empty WorkoutResult through onWorkoutResultReceived, so the save path runs without
     * equipment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x3e7: // for test
                    onWorkoutResultReceived(new WorkoutResult());
                    break;
            }
        }
    };
}
