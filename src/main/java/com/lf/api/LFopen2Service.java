/*
 * Android bound service that holds one Bluetooth GATT connection to a piece of exercise equipment.
 * It turns that connection's asynchronous reads, writes and notifications into blocking calls and
 * observer events. A client binds with a "device" extra and calls startConnectingToBle on the
 * returned LfBinder. gattCallback then negotiates the MTU, looks up the services and
 * characteristics listed below, enables notifications and reports onConnected. Blocking methods
 * register a CustomLatch in a latch map, start the GATT operation and wait with a timeout, while
 * the callbacks fill in the latch's value and status and count it down; many of these methods
 * throw when called on the main thread. State, type and stream notifications reach observers
 * through uiHandler; ACKs, errors and summary results are delivered straight from callback or
 * worker threads, and the end-of-session paths call cleanUpAndStop to close the link and stop the
 * service.
 */
package com.lf.api;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lf.api.exceptions.EquipmentBusyRetryLater;
import com.lf.api.exceptions.FailedToReadException;
import com.lf.api.exceptions.FailedToWriteException;
import com.lf.api.exceptions.GeneralException;
import com.lf.api.exceptions.InvalidFormat;
import com.lf.api.exceptions.UploadNotPermittedInvalidState;
import com.lf.api.models.EquipmentControlFeature;
import com.lf.api.models.EquipmentState;
import com.lf.api.models.WorkoutStream;
import com.lf.api.utils.ByteArrayHelper;
import com.lf.ble.wahoo.WahooFormatStream;
import com.lf.ble.wahoo.WahooProtocol;
import com.lf.ble.wahoo.WahooWorkoutSummary;
import com.lf.ble.wahoo.command.BeginUploadCommandPacket;
import com.lf.ble.wahoo.command.FinishUploadCommandPacket;
import com.lf.ble.wahoo.command.SensorInputCommandPacket;
import com.lf.ble.wahoo.command.UploadChuckCommandPacket;
import com.lf.ble.wahoo.event.SupportedTypesEventPacket;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LFopen2Service extends Service {
    /**
     * UUIDs of the service that holds the console's command, ACK, state and workout result
     * characteristics. Several of the UUIDs declared further down (preset, history, console limits
     * and console writes) are also looked up in this same service in onServicesDiscovered, not in
     * a service of their own.
     */
    public final static UUID
            uuidServiceNonWahooLfopen2 = UUID.fromString("fb694b90-f49e-4597-8306-171bba78f846"),
            uuidCharacteristicNonWahooReadWorkoutSummary = UUID.fromString("5da552a6-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooReadNotifyState = UUID.fromString("5da551de-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooReadWorkoutDetails = UUID.fromString("5da55bc0-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooWriteCommand = UUID.fromString("5da558dc-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooWriteCommandACK = UUID.fromString("5da55aa8-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooWriteResultSummary = UUID.fromString("5da56bcf-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicNonWahooWriteResultDetail = UUID.fromString("5da56bcd-9cb2-11e5-8994-feff819cdc9f");

    /**
     * Standard Device Information service with its model number and serial number characteristics.
     * When discovery does not find them, deviceSerial and deviceModel stay null, and
     * getBodySerial, getEquipmentBodySerial and getLfopen2EquipmentModel then throw "not
     * compatible".
     */
    public final static UUID uuidDeviceInformation = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID uuidDeviceINformationModelId = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public final static UUID uuidDeviceInformationSerial = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * Characteristics looked up in the service under uuidServiceWahooLfopen2. Discovery enables
     * local notifications for measurement, program name, state, type, state name and summary. The
     * control and user-data-point characteristics are used for request/response traffic. The
     * sensor-input characteristic is looked up only when writeWahooSensorData runs.
     */
    public final static UUID
            uuidServiceWahooLfopen2 = UUID.fromString("a026ee07-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEquipmentType = UUID.fromString("a026e01f-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEqiupmentStateName = UUID.fromString("a026e020-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEquipmentState = UUID.fromString("a026e01e-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEquipmentMeasurement = UUID.fromString("a026e01d-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEquipmentProgramName = UUID.fromString("a026e01b-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooEquipmentContorl = UUID.fromString("a026e028-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooUserDataPoint = UUID.fromString("A026E024-0A7D-4AB3-97FA-F1500F9FEB8B"),
            uuidCharacteristicWahooEquipmentMeasurementSummary = UUID.fromString("a026e033-0a7d-4ab3-97fa-f1500f9feb8b"),
            uuidCharacteristicWahooSensorMeasurementInput = UUID.fromString("a026e016-0a7d-4ab3-97fa-f1500f9feb8b");

    /**
     * Exerciser profile characteristics. Whether this service is present also decides isWahoo:
     * onServicesDiscovered sets it to true exactly when the service is missing.
     */
    public final static UUID uuidServiceLfopen2Exerciser = UUID.fromString("5da54946-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteDisplayName = UUID.fromString("5da55f08-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteAge = UUID.fromString("5da55fda-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteGender = UUID.fromString("5da56098-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteLanguage = UUID.fromString("5da565a2-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteUnit = UUID.fromString("5da56674-9cb2-11e5-8994-feff819cdc9f"),
            uuidCharacteristicExerciserWriteWeight = UUID.fromString("5da56160-9cb2-11e5-8994-feff819cdc9f");

    public final static UUID uuidCharacteristicEquipmentPresetWriteStart = UUID.fromString("5da569e4-9cb2-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentPresetWriteAdd = UUID.fromString("5da56ab6-9cb2-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentGPSREPLAYADD = UUID.fromString("5da56bce-9cb2-11e5-8994-feff819cdc9f");
    /**
     * These two UUIDs are the same as uuidCharacteristicNonWahooWriteResultSummary and
     * uuidCharacteristicNonWahooWriteResultDetail. The history writers and the result writers
     * therefore address the same characteristics and share the same latchHashMap keys.
     */
    public final static UUID uuidCharacteristicEquipmentHistorySummary = UUID.fromString("5da56bcf-9cb2-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentHistoryDetail = UUID.fromString("5da56bcd-9cb2-11e5-8994-feff819cdc9f");

    /**
     * Read-only console limits. lfopen2GetMaxIncline divides the single byte by 10.
     * lfopen2GetMaxTime and lfopen2GetConsoleUnit return the byte unchanged.
     */
    public final static UUID uuidCharacteristicEquipmentReadMaxIncline = UUID.fromString("ce78ef5c-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentReadMaxTime = UUID.fromString("ce78eca0-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentReadConsoleUnit = UUID.fromString("ce78e85e-9cb6-11e5-8994-feff819cdc9f");

    /**
     * Console setters. Their ACK notifications arrive on the command-ACK characteristic with type
     * bytes 0x0c (level), 0x0d (incline), 0x0e (watts), 0x0f (message) and 0x10 (THR).
     * onCharacteristicChanged maps each type back to the latch registered for that characteristic.
     */
    public final static UUID uuidCharacteristicEquipmentWriteToConsoleLevel = UUID.fromString("ce78f4e8-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentWriteToConsoleIncline = UUID.fromString("ce78f164-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentWriteToConsoleWatts = UUID.fromString("ce78f330-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentWriteToConsoleTHR = UUID.fromString("ce78fb00-9cb6-11e5-8994-feff819cdc9f");
    public final static UUID uuidCharacteristicEquipmentWriteToConsoleMessage = UUID.fromString("ce78fd94-9cb6-11e5-8994-feff819cdc9f");

    /**
     * Its ACK type, 0x0a, is the only ACK case that checks whether a latch is registered before
     * using it.
     */
    public final static UUID uuidsCharacteristicWriteBookmark = UUID.fromString("5da55120-9cb2-11e5-8994-feff819cdc9f");

    /**
     * Looked up in serviceNonWahooLfopen2, not in the exerciser service. It is written only
     * through chunkAndWriteToCharWithResponse, and its ACK type is 0x0b.
     */
    private final static UUID uuidCharacteristicOauth = UUID.fromString("5da54cf2-9cb2-11e5-8994-feff819cdc9f");

    /**
     * When false, processMeasurementStream skips logging each decoded stream. Nothing in this
     * class changes it.
     */
    private static boolean lfopen2Logs = false;
    /**
     * Largest payload per write, shared by every instance because it is static. It starts at 20
     * and is replaced in onMtuChanged by the negotiated MTU minus the 3 bytes of ATT header each
     * write carries, so a granted 400 gives 397. The chunking writers split payloads by this
     * value.
     */
    public static int MTU = 20;
    /**
     * This is the caller's own set, stored by reference in startConnectingToBle, so observers
     * added to it later are still reached. Every notify helper does nothing while it is null.
     */
    private ConcurrentSkipListSet<EquipmentObserver> observers;

    /**
     * Message codes posted to uiHandler from the GATT callbacks and consumed in its switch. The
     * literal 01 is octal, but its value is still 1.
     */
    public final static int
            WAHOO_NOTIFY_EQUIPMENT_TYPE = 0,
            WAHOO_NOTIFY_EQUIPMENT_STATE = 01,
            WAHOO_NOTIFY_STREAM = 2,
            WAHOO_NOTIFY_PROGRAM_NAME = 3,
            WAHOO_NOTIFY_STATE_NAME = 4,
            NOTIFY_PRESET_SELECTED = 5,
            NOTIFY_OBSERVER_DISCONNECT=6,
            NOTIFY_EXERCISER_CHANGE=7,
            WAHOO_NOTIFY_CSAFE_ID=8;

    /**
     * Receives onConnected, onError and onDisconnected. It may be null, and every use checks for
     * that first.
     */
    private Lfopen2BleConnectionState bleConnectionState;
    /**
     * Set from the bind intent in onBind. startConnectingToBle dereferences it, so binding must
     * come before connecting.
     */
    private BluetoothDevice device;
    /**
     * Static and volatile, so the binder threads, GATT callbacks and handlers all see the same
     * connection. Nothing here sets it back to null after close, so the gatt==null checks only
     * catch calls made before the first connect.
     */
    public volatile static BluetoothGatt gatt;

    //nonwahoo
    private BluetoothGattCharacteristic characteristicNonWahooReadWorkoutSummary;
    /**
     * Every characteristic field is filled in onServicesDiscovered and stays null when the
     * equipment lacks that characteristic. The methods that use one either check for null and
     * throw FailedToReadException or FailedToWriteException, or hand it straight to the GATT call.
     */
    private BluetoothGattCharacteristic characteristicNonWahooReadNotifyState;
    private BluetoothGattCharacteristic characteristicNonWahooReadWorkoutDetails;
    private BluetoothGattCharacteristic characteristicNonWahooWriteCommand;
    private BluetoothGattCharacteristic characteristicNonWahooWriteCommandAck;
    private BluetoothGattCharacteristic characteristicNonWahooWriteResultSummary;
    private BluetoothGattCharacteristic characteristicNonWahooWriteResultDetails;

    //wahoo
    private BluetoothGattCharacteristic characteristicWahooEquipmentType;
    private BluetoothGattCharacteristic characteristicWahooEquipmentStateName;
    private BluetoothGattCharacteristic characteristicWahooEquipmentState;
    private BluetoothGattCharacteristic characteristicWahooEquipmentMeasurement;
    private BluetoothGattCharacteristic characteristicWahooEquipmentProgramName;
    private BluetoothGattCharacteristic characteristicWahooEquipmentControl;
    private BluetoothGattCharacteristic characteristicWahooUserDataPoint;
    private BluetoothGattCharacteristic characteristicWahooEquipmentMeasurementSummary;
    private BluetoothGattCharacteristic characteristicWahooSensorMeasurementInput;


    //exerciser
    private BluetoothGattCharacteristic characteristicExerciserWriteDisplayName;
    /**
     * The WriteRead fields serve both directions. The same characteristic is written by
     * lfopen2WriteAge, lfopen2WriteGender and lfopen2WriteWeight_x100, and read by the matching
     * Read and Get methods.
     */
    private BluetoothGattCharacteristic characteristicExerciserWriteReadAge;
    private BluetoothGattCharacteristic characteristicExerciserWriteReadGender;
    private BluetoothGattCharacteristic characteristicExerciserWriteLanguage;
    private BluetoothGattCharacteristic characteristicExerciserWriteReadWeight;
    private BluetoothGattCharacteristic characteristicExerciserWriteUnit;
    /**
     * Both of these are looked up in serviceNonWahooLfopen2, not in the exerciser service.
     */
    private BluetoothGattCharacteristic characteristicWriteOauth;
    private BluetoothGattCharacteristic characteristicExerciserWriteDisplaySettings;
    private BluetoothGattCharacteristic characteristicWriteBookmark;

    //workout
    public  BluetoothGattCharacteristic
            characteristicEquipmentReadMaxTime,
            characteristicEquipmentReadMaxIncline,
            characteristicEquipmentReadConsoleUnit;

    public BluetoothGattCharacteristic
            characteristicEquipmentWriteToConsoleLevel,
            characteristicEquipmentWriteToConsoleIncline,
            characteristicEquipmentWriteToConsoleWatts,
            characteristicEquipmentWriteToConsoleTHR,
            characteristicEquipmentWriteToConsoleMessage;

    public  BluetoothGattCharacteristic
            characteristicPresetStart,
            characteristicPresetAdd,
            characteristicHistorySummary,
            characteristicHistoryDetail,
            characteristicGPSReplayAdd;

    /**
     * Last stream decoded from a measurement notification. It is stored by uiHandler on its looper
     * just before it is converted and passed to observers.
     */
    private WahooFormatStream lastWahooStream;

    /**
     * Services kept from discovery. A null serviceLfopen2Exerciser is what sets isWahoo.
     */
    private BluetoothGattService serviceWahooLfopen2, serviceNonWahooLfopen2, serviceLfopen2Exerciser;
    public BluetoothGattService deviceInformationService;
    public BluetoothGattCharacteristic deviceSerial;
    private BluetoothGattCharacteristic deviceModel;

    @Override
    public void onCreate() {
        super.onCreate();

    }
/**
 * Posts message 1 to gattHandler, which disconnects and closes gatt on its looper, then asks
 * Android to stop the service. onDestroy tries disconnect and close again, and swallows any
 * failure.
 */
private void cleanUpAndStop(){
    gattHandler.obtainMessage(1).sendToTarget();
    stopSelf();
}
    /**
     * Fan-out helpers. Each does nothing while observers is null, which holds until
     * startConnectingToBle runs. Some are called on uiHandler's looper, while others, such as
     * notifyObserversAck and notifyObserversError, are called directly from GATT callback threads.
     */
    private void notifyObserversError(Exception e) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onError(e);
            }
        }
    }
    private void notifyObserversDisconneConnected() {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onDisconnected();
            }
        }
    }
    private void notifyObserversExerciserChange() {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onUserUpdateFromConsole();
            }
        }
    }
    /**
     * command is the ACK type byte and status is the console's response byte, both passed on as
     * signed values.
     */
    private void notifyObserversAck(byte command, int status) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onAck(command, status);
            }
        }
    }

    private void notifyObserversEquipmentType(int type) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onWahooEquipmentType(type);
            }
        }
    }

    private void notifyObserversPresetSelectedId(int id) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onWorkoutPresetSent(id);
            }
        }
    }
    private void notifyCsafeIDRetrieved(int id) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onWahooCSafeIDRetrieved(id);
            }
        }
    }

    /**
     * Acts on the first byte of a state notification; it is called from uiHandler. Values that are
     * not listed are ignored, and so is every value while observers is null.
     */
    private void notifyObserversEquipmentState(byte state) {
        if (observers != null) {
            switch (state) {
                case 1: //idle
                    for (EquipmentObserver thisEq : observers) {
                        thisEq.onEquipmentIdle();
                    }
                    break;
                case 2://pause
                    for (EquipmentObserver thisEq : observers) {
                        thisEq.onWorkoutPaused();
                    }
                    break;
                // This value ends the session: a background task reads the result, hands it to
                // observers, reports the connection as disconnected and tears the service down,
                // whatever the read returned.
                case 15:
                    // doInBackground runs on an AsyncTask worker thread because
                    // lfopen2GetWorkoutSummary blocks and refuses the main thread.
                    // onProgressUpdate and onPostExecute run back on the main thread, where
                    // observers are called.
                    AsyncTask<String, Float, String> fetchResult = new AsyncTask<String, Float, String>() {
                        @Override
                        protected void onProgressUpdate(Float... values) {
                            super.onProgressUpdate(values);
                            if (observers != null) {
                                for (EquipmentObserver thisEq : observers) {
                                    thisEq.onWorkoutResultStartTransfer(values[0]);
                                }
                            }
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            // Progress goes to 0.2 before the read and to 1 after it. If every
                            // read attempt fails, only 0.2 is published.
                            publishProgress((float) 0.2);
                            String summary=null;
                            // Only series version 3 has the summary read. Other versions publish 1
                            // and return null, so observers get no result, but the disconnect and
                            // cleanup in onPostExecute still run.
                            if(WorkoutManager.getInstance().LFOPEN_SERIES_VERSION!=3){
                                publishProgress((float) 1);
                            }else{
                                // Up to three attempts, each with its own 2 s wait inside
                                // lfopen2GetWorkoutSummary. The third failure is logged and
                                // summary stays null.
                                try {
                                    summary=lfopen2GetWorkoutSummary();
                                    publishProgress((float) 1);
                                } catch (FailedToReadException e1) {
                                    e1.printStackTrace();
                                    try {
                                        summary=lfopen2GetWorkoutSummary();
                                        publishProgress((float) 1);
                                    } catch (FailedToReadException e) {
                                        try {
                                            summary=lfopen2GetWorkoutSummary();
                                            publishProgress((float) 1);
                                        } catch (FailedToReadException eanotherFailed) {
                                            eanotherFailed.printStackTrace();
                                        }
                                    }
                                }
                            }
                            return summary;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // A null summary, from a skipped read, three failed reads or a second
                            // checksum mismatch, skips result delivery.
                            if(s!=null) {
                                JSONObject jobReceived = null;
                                try {
                                    // The summary text is parsed as JSON. A parse or conversion
                                    // error is logged and skips delivery, but not the teardown
                                    // below.
                                    jobReceived = new JSONObject(s);
                                    WorkoutResult result = new WorkoutResult();
                                    result.setEquipmentResultFromQR(jobReceived);
                                    if (observers != null) {
                                        for (EquipmentObserver thisEq : observers) {
                                            if (thisEq != null) {
                                                thisEq.onWorkoutResultReceived(result);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    writeLog("error passingResults" + e.getMessage());
                                }
                            }
                            // The connection owner is told of the disconnection here, before
                            // cleanUpAndStop closes the link.
                            if (bleConnectionState != null) {
                                bleConnectionState.onDisconnected();
                            } else {
                                writeLog("bleConnectionState is null");
                            }
                            cleanUpAndStop();
                        }
                    };
                    fetchResult.execute();
                    break;
                // Reports a preset id of -1 to every observer.
                case 33:
                    for (EquipmentObserver  observer: observers) {
                        observer.onWorkoutPresetSent(-1);
                    }
                    break;
                // The state byte 0x80, read as a signed byte. The value logged here is whatever
                // the summary characteristic last held. The real result comes from the read queued
                // below, which onCharacteristicRead turns into a WorkoutResult.
                case -128://workout summary
                            writeLog("--summary final value: " + ByteArrayHelper.arrayToReadableString(characteristicWahooEquipmentMeasurementSummary.getValue()));
                            // No latch is registered for this read. Its outcome is handled by the
                            // summary branch of onCharacteristicRead, which notifies observers
                            // itself.
                            gatt.readCharacteristic(characteristicWahooEquipmentMeasurementSummary);
                    break;
            }
        }
    }

    /**
     * Called from the thread started when a state notification reports summaryReady.
     */
    private void notifyObserversEquipmentResultSummary(WorkoutResult result) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onWorkoutResultReceived(result);
            }
        }
    }

    private void notifyObserversEquipmentStream(WorkoutStream workoutStream) {
        if (observers != null) {
            for (EquipmentObserver thisEq : observers) {
                thisEq.onStreamReceived(workoutStream);
            }
        }
    }

    /**
     * The two calls are wrapped separately, so that a failure to disconnect (gatt still null, or
     * already closed) does not stop close from being attempted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            gatt.disconnect();
        }catch(Exception e){}
        try {
            gatt.close();
        }catch(Exception e){}
    }

    /**
     * Handle returned from onBind. Clients use it to start the connection and then run blocking
     * reads and writes, which it forwards to the service. Binder methods marked synchronized lock
     * the binder object. Service methods marked synchronized lock the service instance, which is a
     * separate monitor.
     */
    public class LfBinder extends Binder {

        public void stop() {
            cleanUpAndStop();
        }

        /**
         * Stores the connection listener and the observer set, then starts the GATT connection
         * with autoConnect set to false. Progress is reported to
         * gattCallback.onConnectionStateChange. Each call replaces the static gatt reference.
         */
        public void startConnectingToBle(Lfopen2BleConnectionState pbleConnectionState, ConcurrentSkipListSet<EquipmentObserver> pObserver) {
            bleConnectionState = pbleConnectionState;
            observers = pObserver;
            gatt = device.connectGatt(LFopen2Service.this, false, gattCallback);
            writeLog("init gatt connection" + gatt);
        }

        //get information
        public int getWahooEquipmentType() throws FailedToReadException {
            return LFopen2Service.this.getWahooEquipmentType();
        }

        public WahooFormatStream getWahooLastStream() throws FailedToReadException {
            return LFopen2Service.this.getWahooLastStream();
        }

        public int getWahooState() throws FailedToReadException {
            return LFopen2Service.this.getWahooState();
        }

        public String getWahooStateName() throws FailedToReadException {
            return LFopen2Service.this.getWahooStateName();
        }

        public String getWahooProgramName() throws FailedToReadException {
            return LFopen2Service.this.getWahooProgramName();
        }

        /**
         * Returns about 500 ms later with whatever equipment id the supported-types event has
         * stored by then.
         */
        public int getWahooDeviceID() throws FailedToReadException, FailedToWriteException {
            return LFopen2Service.this.getWahooDeviceID();
        }


        //writes
        public synchronized boolean lfopen2WriteWeight_x100(int weight) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteWeight_x100(weight);
        }

        public synchronized boolean lfopen2WritecharacteristicWriteAddPreset(String workoutname, int presetid, String preset) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicWriteAddPreset(workoutname, presetid, preset);
        }

        public synchronized boolean lfopen2WritecharacteristicExerciserWriteOauth(String oauth) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicExerciserWriteOauth(oauth);
        }

        /**
         * Passes an empty workout name, so the start-preset frame carries a name length of 0 and
         * no name bytes.
         */
        public synchronized boolean lfopen2WriteCharacteristicWriteStartPreset(String preset, WahooProtocol.WahooPresetWriteEventCallback callback) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteCharacteristicWriteStartPreset("", preset, callback);
        }

        public synchronized boolean lfopen2WritecharacteristicExerciserWriteUnit(int unit) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicExerciserWriteUnit(unit);
        }

        public synchronized boolean lfopen2WritecharacteristicExerciserWriteLanguage(String language) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicExerciserWriteLanguage(language);
        }

        public synchronized boolean lfopen2WriteGender(int gender) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteGender(gender);
        }

        public synchronized boolean lfopen2WriteAge(int age) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteAge(age);
        }

        public synchronized boolean lfopen2WriteDisplayName(String displayName) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteDisplayName(displayName);
        }
        public synchronized String lfopen2GetWorkoutSummary() throws FailedToReadException {
            return LFopen2Service.this.lfopen2GetWorkoutSummary();
        }

        public synchronized EquipmentState getLfopen2CurrentState() throws FailedToReadException {
            return LFopen2Service.this.getLfopen2CurrentState();
        }

        public synchronized boolean writeCommand(byte[] command) throws FailedToWriteException {
            return LFopen2Service.this.writeCommand(command);
        }
        public synchronized int getLfopen2ModelId() throws FailedToReadException {
            return LFopen2Service.this.getLfopen2EquipmentModel();
        }

        public synchronized String lfopen2GetWorkoutDetails() throws FailedToReadException { return LFopen2Service.this.lfopen2GetWorkoutDetails();
        }

        /**
         * Forwards to getBodySerial, the 1 s variant that throws on an empty value.
         */
        public synchronized String lfopen2GetSerial() throws FailedToReadException {
            return LFopen2Service.this.getBodySerial();
        }

        /**
         * Uses only the equipment-control command. Unlike level, THR and incline, it has no
         * fallback to a console characteristic.
         */
        public synchronized boolean lfopen2WriteSpeed(double speed) throws FailedToWriteException {
            return LFopen2Service.this.wahooControlSetSpeed(speed);
        }

        /**
         * Tries the equipment-control command first. A false result is turned into an exception so
         * that it, like a timeout or a missing control characteristic, falls back to the console
         * level characteristic. The fallback's own FailedToWriteException reaches the caller.
         */
        public synchronized boolean lfopen2WriteLevel(int level) throws FailedToWriteException {
            boolean result=false;
            try {
                if (!LFopen2Service.this.wahooControlSetLevel(level)) {
                    throw new FailedToWriteException("Operation failed");
                }
                result = true;
            }catch (Exception e){
                e.printStackTrace();
                result=LFopen2Service.this.lfopen2WriteLevel(level);
            }
            return result;
        }

        public synchronized boolean lfopen2WriteConsoleMessage(String message) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteConsoleMessage(message);
        }

        /**
         * The boolean from the control command is not looked at, so only an exception (missing
         * characteristic, timeout, result code 2 to 4) leads to the console THR write. A response
         * with any other result byte still returns true.
         */
        public synchronized boolean lfopen2WriteConsoleTHR(int thr) throws FailedToWriteException {
            boolean result=false;
            try {
                LFopen2Service.this.wahooControlSetTargetHeartRate(thr);
                result = true;
            }catch (Exception e){
                e.printStackTrace();
                result=LFopen2Service.this.lfopen2WriteConsoleTHR(thr);
            }
            return result;
        }

        /**
         * Same shape as lfopen2WriteConsoleTHR: only an exception, not a false result, sends the
         * value to the console incline characteristic instead.
         */
        public synchronized boolean lfopen2WriteIncline(double incline) throws FailedToWriteException {
            boolean result=false;
            try {
                LFopen2Service.this.wahooControlSetIncline(incline);
                result = true;
            }catch (Exception e){
                e.printStackTrace();
                result=LFopen2Service.this.lfopen2WriteIncline(incline);
            }
            return result;
        }

        public synchronized boolean lfopen2WriteWatts(int watts) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WriteWatts(watts);
        }

        /**
         * These three limit reads are not synchronized on the binder; the service methods they
         * call are.
         */
        public double lfopen2GetMaxIncline() throws FailedToReadException {
            return LFopen2Service.this.lfopen2GetMaxIncline();
        }


        public int lfopen2GetMaxTime() throws FailedToReadException{
            return LFopen2Service.this.lfopen2GetMaxTime();
        }

        public int lfopen2GetConsoleUnit() throws FailedToReadException{
            return LFopen2Service.this.lfopen2GetConsoleUnit();
        }

        /**
         * index becomes the first byte of the result frame; see
         * lfopen2WritecharacteristicWriteResultSummary for the framing and chunking.
         */
        public synchronized boolean lfopen2WriteReplayableResultSummary(int index, String value) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicWriteResultSummary(index, value);
        }
        public synchronized boolean lfopen2WriteReplayableResultDetail(int index, String value) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicWriteResultDetail(index, value);
        }

        /**
         * The Get variants wait 2 s and index value[0] directly. The Read variants further down
         * wait 1 s, check that the characteristic exists, and return null when no value arrived.
         */
        public Integer lfopen2GetGender() throws FailedToReadException {
            return LFopen2Service.this.lfopen2GetGender();
        }

        /**
         * Both weight reads decode a little-endian short and divide it by 5000.
         */
        public Double lfopen2GetWeightKG() throws FailedToReadException {
            return LFopen2Service.this.lfopen2GetExerciserWeightKG();
        }

        public Integer lfopen2GetAge() throws FailedToReadException {
            return LFopen2Service.this.lfopen2GetExerciserAge();
        }

        public boolean lfopen2WriteHistorySummary(int id, String jsonData) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicHistorySummary(id,jsonData);
        }
        public boolean lfopen2WriteHistoryDetail(int id, String workoutname, String detail) throws FailedToWriteException {
            return LFopen2Service.this.lfopen2WritecharacteristicHistoryDetail(id,workoutname,detail);
        }

        public String lfopen2ReadDisplayName() throws FailedToReadException {
            return LFopen2Service.this.lfopen2ReadDisplayName();
        }
        public String lfopen2ReadLanguage() throws FailedToReadException {
            return LFopen2Service.this.lfopen2ReadLanguage();
        }
        public  Double lfopen2ReadWeightKG() throws FailedToReadException {
            return LFopen2Service.this.lfopen2ReadWeight();
        }

        public Integer lfopen2ReadAge() throws FailedToReadException {
            return LFopen2Service.this.lfopen2ReadAge();
        }

        public Integer lfopen2ReadGender() throws FailedToReadException {
            return LFopen2Service.this.lfopen2ReadGender();
        }

        /**
         * Expects the preset as Base64 text. writePresetToWahoo runs the begin, chunk and finish
         * upload sequence.
         */
        public boolean writePresetToWahoo(String preset, WahooProtocol.WahooPresetWriteEventCallback writeEventCallback) throws FailedToWriteException, InvalidFormat {
            return LFopen2Service.this.writePresetToWahoo(preset,writeEventCallback);
        }
        /**
         * Writes the packet without waiting for any response. The callback is kept so that events
         * arriving later can still reach it.
         */
        public void writeSensorDatatoWahoo(SensorInputCommandPacket preset, WahooProtocol.WahooPresetWriteEventCallback writeEventCallback) throws FailedToWriteException {
             LFopen2Service.this.writeSensorInputData(preset,writeEventCallback);
        }


    }

    /**
     * Every bind returns the same binder and overwrites device with the "device" extra, so that
     * extra must be present before startConnectingToBle is called.
     */
    @Override
    public IBinder onBind(Intent intent) {
        device = intent.getParcelableExtra("device");
        return thisBinder;
    }

    /**
     * All logging, informational or not, goes out at the error level under the tag lfopen2.
     */
    private void writeLog(String log) {
        Log.e("lfopen2", log);
    }

    /**
     * Tests one bit of a byte. For b = 0x30, bit 4 gives 0x30 & 0x10 = 0x10, so true; bit 6 gives
     * 0x30 & 0x40 = 0, so false.
     */
    private boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    /**
     * Builds one stream from one or two notification payloads by passing each through
     * extractValues on the same object. It then posts the stream to uiHandler so observers receive
     * it on that looper.
     */
    private void processMeasurementStream(byte[] firstbyte, byte[] secondByte) {
        WahooFormatStream stream = new WahooFormatStream();
        stream.extractValues(firstbyte);
        if (secondByte != null) {
            stream.extractValues(secondByte);
        }
        uiHandler.obtainMessage(WAHOO_NOTIFY_STREAM, stream).sendToTarget();
        if (lfopen2Logs)
            writeLog("stream:" + stream.toString());

        // Only positive heart rates are recorded, so readings of 0 do not pull down the average
        // computed for the workout summary.
        if(stream.currentHeartRate>0){
            heartRateRecords.add(stream.currentHeartRate);
        }

    }

    /**
     * Filled from measurement notifications and cleared once a summary read has produced a
     * WorkoutResult. Both accesses happen in GATT callbacks.
     */
    private List<Integer> heartRateRecords = new ArrayList<>();

    /**
     * Integer mean of the recorded heart rates. The cast binds before the division, so the
     * division is an int division: 120 and 131 give 251 / 2 = 125. With no records it returns 0.
     */
    private int heartRateAverage() {
        Integer sum = 0;
        if (!heartRateRecords.isEmpty()) {
            for (Integer hr : heartRateRecords) {
                sum += hr;
            }
            return (int) sum.doubleValue() / heartRateRecords.size();
        }
        return sum;
    }

    /**
     * Written from two places. getWahooEquipmentType stores the type byte as 0 to 255, and the
     * supported-types event stores packet.getcSafeId(). Whichever ran last wins. getWahooDeviceID,
     * the CSAFE-id observer message and the summary result all read it.
     */
    private int lastWahooEquipmentId;

    public int getLastWahooEquipmentId(){
        return lastWahooEquipmentId;
    }
    /**
     * Blocking read pattern shared by the getters below. It refuses the main thread, registers a
     * fresh latch under the characteristic before the read so that a fast callback cannot be
     * missed, queues the read, then waits. A refused read throws at once and a 6 s timeout throws.
     * On success it returns the first byte signed and caches it unsigned: 0x90 returns -112 and
     * stores 144.
     */
    public synchronized int getWahooEquipmentType() throws FailedToReadException {
        // The await below would block the calling thread for seconds. On the main thread that
        // would stall the looper that uiHandler and gattHandler run on.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentType, latch);
        try {
            if (!gatt.readCharacteristic(characteristicWahooEquipmentType)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            } else {
                if (latch.await(6, TimeUnit.SECONDS)) {
                    int equipmentTypeId = latch.value[0];
                    lastWahooEquipmentId= equipmentTypeId&0xff;
                    return equipmentTypeId;
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new FailedToReadException("Ble Timed out...  Contact developer");
        }
    }


    /**
     * Waits 1 s and returns the first byte of the state value, sign-extended to int.
     */
    public synchronized int getWahooState() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentState, latch);
        if (!gatt.readCharacteristic(characteristicWahooEquipmentState)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(1, TimeUnit.SECONDS)) {
                    return latch.value[0];
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }


    /**
     * Reads the measurement characteristic directly instead of returning lastWahooStream. It
     * decodes a single payload, so a measurement split across two notifications is not joined
     * here.
     */
    public synchronized WahooFormatStream getWahooLastStream() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentMeasurement, latch);
        if (!gatt.readCharacteristic(characteristicWahooEquipmentMeasurement)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(1, TimeUnit.SECONDS)) {
                    WahooFormatStream stream = new WahooFormatStream();
                    byte[] value = latch.value;
                    stream.extractValues(value);
                    return stream;
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }

    /**
     * The state name is decoded with the platform default charset. A null value gives null.
     */
    public synchronized String getWahooStateName() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentStateName, latch);
        if (!gatt.readCharacteristic(characteristicWahooEquipmentStateName)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(1, TimeUnit.SECONDS)) {
                    byte[] byteState = latch.value;
                    return byteState == null ? null : new String(byteState);
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }

    /**
     * Waits up to 300 s. Because the method is synchronized, it holds the service lock for that
     * whole time, and other synchronized calls queue behind it.
     */
    public synchronized String getWahooProgramName() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentProgramName, latch);
        if (!gatt.readCharacteristic(characteristicWahooEquipmentProgramName)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(300, TimeUnit.SECONDS)) {
                    byte[] byteState = latch.value;
                    return byteState == null ? null : new String(byteState);
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }

    /**
     * Sends the fetch-supported-types command with no latch, sleeps 500 ms, then returns
     * lastWahooEquipmentId. The id is set asynchronously by the supported-types event in
     * onCharacteristicChanged. If that event has not arrived, the caller gets the id from an
     * earlier event or from getWahooEquipmentType, or 0 if neither has run.
     */
    public synchronized int getWahooDeviceID() throws FailedToReadException, FailedToWriteException {
        byte[] requestSupportedUploadItemTypes = new byte[]{(byte) WahooProtocol.WAHOO_COMMAND_FETCH_SUPPORTED_UPLOAD_ITEM_TYPES};
        writeWahooUserDataCommand(requestSupportedUploadItemTypes);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return lastWahooEquipmentId;
    }




    /**
     * Returns the raw summary bytes as a string. The same read also triggers the summary branch of
     * onCharacteristicRead, which builds a WorkoutResult and sends it to observers.
     */
    public synchronized String getWahooWorkoutSummary() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicWahooEquipmentMeasurementSummary, latch);
        if (!gatt.readCharacteristic(characteristicWahooEquipmentMeasurementSummary)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(1, TimeUnit.SECONDS)) {
                    byte[] byteState = latch.value;
                    return byteState == null ? null : new String(byteState);
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }

    /**
     * Differs from getBodySerial only in its 2 s wait and in not treating a null value separately.
     */
    public synchronized String getEquipmentBodySerial() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call on UI Thread");
        }
        if (deviceSerial == null) {
            throw new FailedToReadException("method not compatible with equipment");
        } else if (gatt == null) {
            throw new FailedToReadException("Not connected to equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(deviceSerial, latch);
            if (!gatt.readCharacteristic(deviceSerial)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            } else {
                try {
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        byte[] values = latch.value;
                        return new String(values);
                    } else {
                        throw new FailedToReadException("BLE TIMED OUT. Contact developer");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw new FailedToReadException("BLE TIMED OUT. Contact developer");
                }
            }
        }
    }

    /**
     * Waits 1 s. A timeout is rethrown as InterruptedException so that it shares the catch that
     * maps to FailedToReadException. A null value from a failed read throws "bodyserial empty".
     */
    public synchronized String getBodySerial() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call on UI Thread");
        }
        if (deviceSerial == null) {
            throw new FailedToReadException("method not compatible with equipment");
        }else if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(deviceSerial, latch);
            if (!gatt.readCharacteristic(deviceSerial)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            } else {
                try {
                    if (latch.await(1, TimeUnit.SECONDS)) {
                        byte[] values = latch.value;
                        if(values==null){
                            throw new FailedToReadException("bodyserial empty");
                        }
                        return new String(values);
                    } else {
                        throw new InterruptedException();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw new FailedToReadException("BLE TIMED OUT. Contact developer");
                }
            }
        }
    }

    /**
     * The model characteristic holds text that is parsed as a decimal integer.
     */
    public synchronized Integer getLfopen2EquipmentModel() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call on UI Thread");
        }else if (deviceModel == null) {
            throw new FailedToReadException("method not compatible with equipment");
        }else if( gatt == null){
            throw new  FailedToReadException("Not connected to equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(deviceModel, latch);
            if (!gatt.readCharacteristic(deviceModel)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            } else {
                try {
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        byte[] values = latch.value;
                        // "1234" gives 1234. Any non-digit text makes Integer.parseInt throw
                        // NumberFormatException, which is not caught here.
                        return Integer.parseInt(new String(values));
                    } else {
                        throw new FailedToReadException("BLE TIMED OUT. Contact developer");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw new FailedToReadException("BLE TIMED OUT. Contact developer");
                }
            }
        }
    }


    /**
     * Write without response to the command characteristic. It returns only whether Android queued
     * the write; no latch is registered, and the console's ACK reaches observers through
     * notifyObserversAck.
     */
    public synchronized boolean writeCommand(byte[] command) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call on UI Thread");
        }else{
            return writeCharacteristic(gatt, characteristicNonWahooWriteCommand, command, false);
        }
    }


    /**
     * Waits 2 s, then EquipmentState.initFromRead decodes the raw value.
     */
    public synchronized EquipmentState getLfopen2CurrentState() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicNonWahooReadNotifyState, latch);
        if (!gatt.readCharacteristic(characteristicNonWahooReadNotifyState)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(2, TimeUnit.SECONDS)) {
                    byte[] values = latch.value;
                    EquipmentState state = new EquipmentState();
                    state.initFromRead(values);
                    return state;
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("BLE TIMED OUT. Contact developer");
            }
        }
    }

    /**
     * The summary frame is one checksum byte followed by the summary text. The checksum that
     * ByteArrayHelper.getChecksum computes over the text must equal byte 0. A mismatch triggers
     * one re-read. A second mismatch returns null rather than throwing, so callers must handle
     * null.
     */
    public synchronized String lfopen2GetWorkoutSummary() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicNonWahooReadWorkoutSummary, latch);
        if (!gatt.readCharacteristic(characteristicNonWahooReadWorkoutSummary)) {
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        } else {
            try {
                if (latch.await(2, TimeUnit.SECONDS)) {
                    String summary = null;
                    byte[] value = latch.value;
                    if (value == null) {
                        throw new FailedToReadException("summary empty");
                    }
                    // Strips the leading checksum byte; a 6-byte value yields 5 bytes of text.
                    int len = value.length - 1;
                    byte[] valueSplice = new byte[len];
                    System.arraycopy(value, 1, valueSplice, 0, len);
                    byte actualChecksum = ByteArrayHelper.getChecksum(valueSplice);
                    byte passedChecksum = value[0];
                    writeLog("summary " + ByteArrayHelper.arrayToReadableString(value));
                    // On a match the text is decoded with the platform default charset.
                    if (actualChecksum == passedChecksum) {
                        summary = value == null ? null : new String(valueSplice);
                    } else {
                        writeLog("reareading summary checksums dont match: received" + ByteArrayHelper.arrayToReadableString(value));
                        // A new latch replaces the one just used. The old latch's count is already
                        // zero, so waiting on it again would return at once with the stale value.
                        latch = new CustomLatch();
                        latchHashMap.put(characteristicNonWahooReadWorkoutSummary, latch);
                        // The boolean returned by this read call is not checked. A refused read
                        // shows up as the 2 s timeout below.
                        gatt.readCharacteristic(characteristicNonWahooReadWorkoutSummary);
                        if (!latch.await(2, TimeUnit.SECONDS)) {
                            throw new FailedToReadException("Ble Timed out...  Contact developer");
                        }
                        value = latch.value;
                        if (value == null) {
                            throw new FailedToReadException("summary empty");
                        }
                        len = value.length - 1;
                        writeLog("reread value:" + ByteArrayHelper.arrayToReadableString(value));
                        valueSplice = new byte[len];
                        System.arraycopy(value, 1, valueSplice, 0, len);
                        actualChecksum = ByteArrayHelper.getChecksum(valueSplice);
                        passedChecksum = value[0];
                        // If the checksum still does not match, summary stays null and null is
                        // returned.
                        if (actualChecksum == passedChecksum) {
                            summary = value == null ? null : new String(valueSplice);
                        }
                    }
                    return summary;
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }
    }


    /**
     * Extends Throwable rather than Exception, so a catch (Exception) does not intercept it.
     * lfopen2GetWorkoutDetails catches it by name to request the same index again.
     */
    private static class InvalidChunk extends Throwable {
    }
    /**
     * Thrown when the last chunk arrives but an earlier index is missing from the map.
     */
    private static  class MalformedPackets extends Exception {
        public MalformedPackets(String msg) {
            super(msg);
        }
    }

    /**
     * Reassembles a multi-chunk read. Each packet is [index, chunk count, checksum, payload...].
     * Example: {0,2,5,2,3} clears the map, checks 2+3=5, stores {2,3} and returns null. {1,2,4,4}
     * then stores {4}; index 1 equals count-1, so {2,3,4} is returned.
     */
    public static  byte[] accumulateAndBuildBytes(HashMap<Integer, byte[]> accumulatedBytesReference, byte[] value) throws InvalidChunk, MalformedPackets {
        int thisIndex;
        byte[] toReturn = null;
        // Index 0 starts a new assembly and clears chunks left over from an earlier read, so they
        // cannot be joined in. The index and count are signed bytes.
        int index = value[0];
        if (index == 0) {
            accumulatedBytesReference.clear();
        }
        int chunks = value[1];
        byte checksum = value[2];
        byte valueOffset = 3;
        byte nowChecksum = 0;
        int len = value.length;
        // The checksum is the wrapping byte sum of the payload. 0x80 + 0x90 = 0x110, and the byte
        // keeps 0x10.
        for (int ctr = valueOffset; ctr < len; ctr++) {
            nowChecksum += value[ctr];
        }

        // A bad checksum throws before anything is stored, so the caller can request the same
        // index again without a corrupt chunk left in the map.
        if (nowChecksum != checksum) {
            throw new InvalidChunk();
        }
        byte[] valueChunks = new byte[len - valueOffset];
        int indexctr = 0;
        for (int ctr = valueOffset; ctr < len; ctr++) {
            valueChunks[indexctr++] = value[ctr];
        }
        // Stored by index, so a chunk that is sent again replaces the earlier copy.
        accumulatedBytesReference.put(index, valueChunks);

        //complete.
        if (index == chunks - 1) {
            // Reached when the last index arrives. Every index from 0 to chunks-1 must be present,
            // but they may have arrived in any order.
            ArrayList<Byte> toReturnBytes = new ArrayList<Byte>();
            for (thisIndex = 0; thisIndex < chunks; thisIndex++) {
                byte[] thisChunk = accumulatedBytesReference.get(thisIndex);
                if (thisChunk == null) {
                    toReturnBytes.clear();
                    throw new MalformedPackets("invalid order or incomplete");
                } else {
                    for (int ctr = 0; ctr < thisChunk.length; ctr++) {
                        toReturnBytes.add(thisChunk[ctr]);
                    }
                }
            }
            toReturn = new byte[toReturnBytes.size()];
            thisIndex = 0;
            for (Byte thisByte : toReturnBytes) {
                toReturn[thisIndex++] = thisByte;
            }
        }
        return toReturn;
    }

    /**
     * Reads workout details one chunk at a time. For each index it writes the index byte to the
     * details characteristic, reads the chunk back, and feeds it to accumulateAndBuildBytes until
     * the assembly completes. The result is decoded with the platform default charset.
     */
    public synchronized String lfopen2GetWorkoutDetails() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        // Holds chunks by index across loop passes. accumulateAndBuildBytes clears it when index 0
        // arrives.
        HashMap<Integer, byte[]> mapContainer = new HashMap<>();
        CustomLatch writeLatch;
        CustomLatch latch;
        int index = 0, retries = 0;
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        long startTime = System.currentTimeMillis();
        ArrayList<Byte> finalValueCollection = new ArrayList<>();
        do {
            writeLatch = new CustomLatch();
            // The write and the read that follows use the same characteristic key. The write latch
            // is registered first and then replaced by a fresh read latch, so each callback
            // releases the latch for its own step.
            latchHashMap.put(characteristicNonWahooReadWorkoutDetails, writeLatch);
            // Chooses the chunk by writing its index as a single byte, without response.
            if (!writeCharacteristic(gatt, characteristicNonWahooReadWorkoutDetails, new byte[]{(byte) index}, false)) {
                throw new FailedToReadException("Ble Failed to write characteristic. Contact developer");
            }
            try {
                if (!writeLatch.await(2, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Fresh latch for the read; the write latch above has already been counted down or has
            // timed out.
            latch = new CustomLatch();
            latchHashMap.put(characteristicNonWahooReadWorkoutDetails, latch);
            if (!gatt.readCharacteristic(characteristicNonWahooReadWorkoutDetails)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            } else {
                try {
                    if (!latch.await(2, TimeUnit.SECONDS)) {
                        throw new FailedToReadException("Ble Timed out...  Contact developer");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] valueResturn = latch.value;
                // A failed read leaves value null, because onCharacteristicRead sets it only on
                // success.
                if (valueResturn == null) {
                    throw new FailedToReadException("details empty");
                }

                try {
                    // Returns null until the last chunk arrives, then returns the whole payload.
                    byte[] compiledData = accumulateAndBuildBytes(mapContainer, valueResturn);
                    //completed?
                    if (compiledData != null) {
                        return new String(compiledData);
                    }
                    // Moves on only after a chunk is accepted. On InvalidChunk the index stays the
                    // same, so the next pass asks for that chunk again.
                    index++;
                } catch (InvalidChunk invalidChunk) {
                    // the same index is requested again
                    invalidChunk.printStackTrace();
                    // Retries are counted over the whole read, not per index. The fourth bad
                    // checksum in total aborts.
                    retries++;
                    if (retries > 3) {
                        throw new FailedToReadException("too much retries. giving up");
                    }
                } catch (MalformedPackets malformedPackets) {
                    malformedPackets.printStackTrace();
                    throw new FailedToReadException("Invalid packes" + malformedPackets.getMessage());
                }
            }
        } while ((System.currentTimeMillis() - startTime) <= 15000);
        // Reached after roughly 15 s of looping without a complete assembly.
        throw new FailedToReadException("Took longer than 10 sec to read. stopping");
    }

    //region exerciser commands read and write
    public synchronized Integer lfopen2ReadGender() throws FailedToReadException {
        // The exerciser Read methods share one shape. They check the thread, the connection and
        // the characteristic, then read with a 1 s wait and return null when no value arrived. The
        // boolean from readCharacteristic is not checked, so a refused read shows up as the
        // timeout.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }else if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        }else if (characteristicExerciserWriteReadGender == null) {
            throw new FailedToReadException("Not compatible equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadGender, latch);
            gatt.readCharacteristic(characteristicExerciserWriteReadGender);
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble timeout");
                } else {
                    if (latch.value != null) {
                        // The byte is signed, so a stored value above 127 comes back negative;
                        // 0xC8 gives -56.
                        int gender = latch.value[0];
                        return gender;
                    } else {
                        return null;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("interrupted timeout");
            }
        }
    }

    public synchronized Integer lfopen2ReadAge() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        } else if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        }else if (characteristicExerciserWriteReadAge == null) {
            throw new FailedToReadException("Not compatible equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadAge, latch);
            gatt.readCharacteristic(characteristicExerciserWriteReadAge);
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble timeout");
                } else {
                    if (latch.value != null) {
                        int age = latch.value[0];
                        return age;
                    } else {
                        return null;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("interrupted timeout");
            }
        }
    }

    public synchronized Double lfopen2ReadWeight() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        } else if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        }else if (characteristicExerciserWriteReadWeight == null) {
            throw new FailedToReadException("Not compatible equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadWeight, latch);
            gatt.readCharacteristic(characteristicExerciserWriteReadWeight);
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble timeout");
                } else {
                    if (latch.value != null) {
                        // Two little-endian bytes make a short, which is divided by 5000. {0x10,
                        // 0x27} is 0x2710 = 10000, giving 2.0.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
                        byteBuffer.put(latch.value);
                        short lb5000xKg = byteBuffer.getShort(0);
                        return lb5000xKg / 5000.0;
                    } else {
                        return null;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("interrupted timeout");
            }
        }
    }

    public synchronized String lfopen2ReadLanguage() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        }else if (characteristicExerciserWriteLanguage == null) {
            throw new FailedToReadException("Not compatible equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteLanguage, latch);
            gatt.readCharacteristic(characteristicExerciserWriteLanguage);
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble timeout");
                } else {
                    if (latch.value != null) {
                        // Decoded with the platform default charset.
                        return new String(latch.value);
                    } else {
                        return null;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("interrupted timeout");
            }
        }
    }

    public synchronized String lfopen2ReadDisplayName() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }if (gatt == null) {
            throw new FailedToReadException("disconnected from ble. cannot execute");
        }else if (characteristicExerciserWriteDisplayName == null) {
            throw new FailedToReadException("Not compatible equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteDisplayName, latch);
            gatt.readCharacteristic(characteristicExerciserWriteDisplayName);
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    throw new FailedToReadException("Ble timeout");
                } else {
                    if (latch.value != null) {
                        return new String(latch.value);
                    } else {
                        return null;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("interrupted timeout");
            }
        }
    }

    /**
     * Write-with-response pattern shared by the exerciser writers. It registers a latch, writes,
     * waits 2 s and treats a positive status as failure. The latch is released either by
     * onCharacteristicWrite with the GATT status or by the ACK notification with the console's
     * response byte. Its count is one, so whichever comes first releases the caller.
     */
    public synchronized boolean lfopen2WriteDisplayName(String displayName) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicExerciserWriteDisplayName == null) {
            throw new FailedToWriteException("Equipment not Compatible with command");
        } else {
            CustomLatch latch = new CustomLatch();
            byte[] displayNameByte = null;
            try {
                // Java guarantees UTF-8 support, so the bytes are set whenever displayName is
                // non-null.
                displayNameByte = displayName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            latchHashMap.put(characteristicExerciserWriteDisplayName, latch);
            if (!writeCharacteristic(gatt, characteristicExerciserWriteDisplayName, displayNameByte, true)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        // Zero passes, and so does a negative ACK byte. Any positive value,
                        // whether a GATT status or an ACK response, is thrown inside
                        // FailedToWriteException.
                        if (latch.status > 0) {
                            throw new FailedToWriteException(latch.status);
                        } else {
                            return true;
                        }
                    } else {
                        throw new FailedToWriteException("Ble Timed out...  Contact developer");
                    }
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
            }
        }
    }

    /**
     * The age is sent as one truncated byte; 300 would go out as 44.
     */
    public synchronized boolean lfopen2WriteAge(int age) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicExerciserWriteReadAge == null) {
            throw new FailedToWriteException("comman not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadAge, latch);
            if (!writeCharacteristic(gatt, characteristicExerciserWriteReadAge, new byte[]{(byte) age}, true)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        if (latch.status > 0) {
                            throw new FailedToWriteException(latch.status);
                        } else {
                            return true;
                        }
                    } else {
                        throw new FailedToWriteException("Ble Timed out...  Contact developer");
                    }
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
            }
        }
    }

    /**
     * The gender code is sent as one byte. The status check comes after the wait's try block, with
     * the same result as in the other writers.
     */
    public synchronized boolean lfopen2WriteGender(int gender) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadGender, latch);
            if (!writeCharacteristic(gatt, characteristicExerciserWriteReadGender, new byte[]{(byte) gender}, true)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    if (!latch.await(2, TimeUnit.SECONDS)) {
                        throw new FailedToWriteException("Ble Timed out...  Contact developer");
                    }
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * The value is first set as UTF-8. writeCharacteristic then replaces it with
     * language.getBytes() in the default charset before sending. On Android the default charset is
     * UTF-8, so both encodings agree.
     */
    public synchronized boolean lfopen2WritecharacteristicExerciserWriteLanguage(String language) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            if (characteristicExerciserWriteLanguage == null) {
                throw new FailedToWriteException("command now compatible with equipment");
            } else {
                try {
                    characteristicExerciserWriteLanguage.setValue(language.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (gatt == null) {
                    throw new FailedToWriteException("disconnected from ble. cannot execute");
                } else {
                    latchHashMap.put(characteristicExerciserWriteLanguage, latch);
                    // This branch is reached only after the characteristic and connection checks
                    // above have both passed.
                    if (!writeCharacteristic(gatt, characteristicExerciserWriteLanguage, language.getBytes(), true)) {
                        throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
                    } else {
                        try {
                            if (latch.await(2, TimeUnit.SECONDS)) {
                                if (latch.status > 0) {
                                    throw new FailedToWriteException(latch.status);
                                } else {
                                    return true;
                                }
                            } else {
                                throw new FailedToWriteException("Ble Timed out...  Contact developer");
                            }
                        } catch (InterruptedException e) {
                            throw new FailedToWriteException("Ble Timed out...  Contact developer");
                        }
                    }
                }
            }
        }
    }

    /**
     * The unit code is sent as one byte, with the same latch and status rules as the other
     * exerciser writers.
     */
    public synchronized boolean lfopen2WritecharacteristicExerciserWriteUnit(int unit) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            if (characteristicExerciserWriteUnit == null) {
                throw new FailedToWriteException("command now compatible with equipment");
            } else {
                latchHashMap.put(characteristicExerciserWriteUnit, latch);
                if (!writeCharacteristic(gatt, characteristicExerciserWriteUnit, new byte[]{(byte) unit}, true)) {
                    throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
                } else {
                    try {
                        if (!latch.await(2, TimeUnit.SECONDS)) {
                            throw new FailedToWriteException("Ble Timed out...  Contact developer");
                        }
                    } catch (InterruptedException e) {
                        throw new FailedToWriteException("Ble Timed out...  Contact developer");
                    }
                    if (latch.status > 0) {
                        throw new FailedToWriteException(latch.status);
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Sends weight as a 4-byte little-endian int. 7500 is 0x1D4C and goes out as 4C 1D 00 00.
     */
    public synchronized boolean lfopen2WriteWeight_x100(int weight) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicExerciserWriteReadWeight == null) {
            throw new FailedToWriteException("Command not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(weight);
            latchHashMap.put(characteristicExerciserWriteReadWeight, latch);
            if (!writeCharacteristic(gatt, characteristicExerciserWriteReadWeight, byteBuffer.array(), true)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    if (!latch.await(2, TimeUnit.SECONDS)) {
                        throw new FailedToWriteException("Ble Timed out...  Contact developer");
                    }
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Sends data in MTU-sized chunks, writing each with a response and waiting for its own
     * callback before the next. It is not synchronized itself; the callers that are serialize on
     * the service. Any refused write, timeout or non-zero status throws FailedToWriteException,
     * and earlier chunks stay sent.
     */
    public boolean chunkAndWriteToCharWithResponse(BluetoothGattCharacteristic characteristics,byte[] data, WahooProtocol.WahooPresetWriteEventCallback presetWriteCallback) throws FailedToWriteException {
        // the oauth token is kept out of the log
        boolean hideData = characteristics == characteristicWriteOauth;
        // With the MTU still at 20, a 45-byte payload splits into 20, 20 and 5 bytes, assuming
        // splitDataByMTU cuts at the MTU.
        byte[][] chunks=ByteArrayHelper.splitDataByMTU(data,MTU);
        writeLog("start Writing Chunk:"+characteristics.getUuid()+"\n");
        for(int ctr=0;ctr<chunks.length;ctr++) {
            writeLog((hideData ? "hidden" : ByteArrayHelper.arrayToReadableString(chunks[ctr]))+" -end");
        }
        writeLog("Chunk count:"+chunks.length);
        for(int ctr=0;ctr<chunks.length;ctr++){
            // A fresh latch is registered before each write, so each chunk waits for its own
            // callback or ACK.
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristics, latch);
            writeLog("chunk ["+ctr+"] dataLen:"+chunks[ctr].length+", data:"+ (hideData ? "hidden" : ByteArrayHelper.arrayToReadableString(chunks[ctr]))+"\n\n");
            int len=chunks[ctr].length;
            boolean clientWriteResult=writeCharacteristic(gatt, characteristics, chunks[ctr], true);
            writeLog("clientWriteResult:"+clientWriteResult+"\n");
            try {
                // A refused write short-circuits and throws without waiting. An accepted write
                // throws if nothing arrives within 2 s.
                if (!clientWriteResult || !latch.await(2, TimeUnit.SECONDS)) {
                    throw new FailedToWriteException("failed to write chunk");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only status 0 continues. Unlike the single writes, a negative ACK byte also fails
            // here.
            if(latch.status==0) {
                if (presetWriteCallback != null) {
                    // Progress is reported before each pause: 4 chunks give 0, 0.25, 0.5 and 0.75,
                    // followed by 1 after the loop.
                    presetWriteCallback.progressEvent((float) ctr / chunks.length);
                }

                // The pause grows with chunk size. 20 bytes gives 1 ms, and 397 bytes gives 19.85,
                // truncated to 19 ms.
                double sleepFactor = len / 20.0;
                long sleepTime = (long) (1D * sleepFactor);
                try {
                    writeLog("sleepTime:" + sleepTime);
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                throw new FailedToWriteException("failed to write chunk");
            }
        }
        if(presetWriteCallback!=null){
            presetWriteCallback.progressEvent(1);
        }
        return true;
    }


    /**
     * The oauth payload goes through the chunked writer with no progress callback. Its ACK type is
     * 0x0b.
     */
    public synchronized boolean lfopen2WritecharacteristicExerciserWriteOauth(String oauth) throws FailedToWriteException {
        byte[] data;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            if (characteristicWriteOauth == null) {
                throw new FailedToWriteException("command now compatible with equipment");
            } else {
                try {
                    data = oauth.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    data = oauth.getBytes();
                }
                 return chunkAndWriteToCharWithResponse(characteristicWriteOauth,data,null);

            }
        }
    }

    /**
     * Frame is [id, JSON bytes]. The id is truncated to one byte, so 257 goes out as 1.
     */
    public synchronized boolean lfopen2WritecharacteristicHistorySummary(int id, String jsonData) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            byte[] data;
            try {
                data = jsonData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                data = jsonData.getBytes();
            }
            // One byte longer than the JSON, to make room for the leading id.
            byte[] finalBytes = new byte[data.length + 1];
            finalBytes[0] = (byte) id;
            System.arraycopy(data, 0, finalBytes, 0 + 1, data.length);
            return chunkAndWriteToCharWithResponse(characteristicHistorySummary,finalBytes,null);
        }
    }

    /**
     * Frame is [id, name length, detail length low, detail length high, name, detail]. id 3, name
     * "Run" and detail "{}" give 3,3,2,0,'R','u','n','{','}', which is 9 bytes. A null name
     * becomes " ", so the name length is at least 1.
     */
    public synchronized boolean lfopen2WritecharacteristicHistoryDetail(int id, String workoutName, String detail) throws FailedToWriteException {
        if (workoutName == null) {
            workoutName = " ";
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicHistoryDetail == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicHistoryDetail, latch);
            byte[] data = detail.getBytes();
            writeLog("detail" + ByteArrayHelper.arrayToReadableString(data));
            // The detail length is a little-endian short; 300 bytes gives 0x2C, 0x01.
            ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length);
            byte[] len = buffer.array();
            // The 4 header bytes plus name and detail. The name length is taken from
            // workoutName.length().
            byte[] finalBytes = new byte[data.length + workoutName.length() + 1 + 1 + 2];
            finalBytes[0] = (byte) id;
            finalBytes[1] = (byte) workoutName.length();
            finalBytes[2] = len[0];
            finalBytes[3] = len[1];
            byte[] workoutnameBytes = null;
            try {
                workoutnameBytes = workoutName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                workoutnameBytes = workoutName.getBytes();
            }
            System.arraycopy(workoutnameBytes, 0, finalBytes, 3 + 1, workoutName.length());
            System.arraycopy(data, 0, finalBytes, 3 + 1 + workoutName.length(), data.length);
            return chunkAndWriteToCharWithResponse(characteristicHistoryDetail,finalBytes,null);
        }
    }

    /**
     * Frame is [0xF1, presetid, 0, length low, length high, data]. Longer frames are cut into
     * MTU-sized pieces written back to back with no latch, so each chunk's success only means
     * Android queued it. The method returns true unless a chunk is refused or a check above
     * throws.
     */
    public synchronized boolean lfopen2WritecharacteristicWriteResultDetail(int presetid, String preset) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicNonWahooWriteResultDetails == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            try {
                byte[] data = preset.getBytes("UTF-8");
                writeLog("presetData" + ByteArrayHelper.arrayToReadableString(data));
                ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length);
                byte[] len = buffer.array();
                // Five header bytes before the data; with MTU 20, a 30-byte preset makes a 35-byte
                // frame sent as 20 and 15.
                byte[] finalBytes = new byte[data.length + 1 + 1 + 2 + 1];
                finalBytes[0] = (byte) 0xF1;
                finalBytes[1] = (byte) presetid;
                finalBytes[2] = (byte) 0;
                finalBytes[3] = len[0];
                finalBytes[4] = len[1];
                System.arraycopy(data, 0, finalBytes, 5, data.length);
                int usableMTU = MTU;
                writeLog("Mtu:" + MTU + "usable" + usableMTU);
                writeLog("data:" + ByteArrayHelper.arrayToReadableString(finalBytes));
                ArrayList<Byte> byteList = new ArrayList<>();
                characteristicNonWahooWriteResultDetails.setWriteType(4);
                // Frames longer than MTU are sent in pieces of MTU bytes plus a remainder; with
                // MTU 20, a 45-byte frame goes out as 20, 20 and 5.
                if (usableMTU < finalBytes.length) {
                    writeLog("size is bigger than requested mtu. send chunks");
                    int chunkCount = 0;
                    for (int ctr = 0; ctr < finalBytes.length; ctr++) {
                        byteList.add(finalBytes[ctr]);
                        if (byteList.size() == usableMTU) {
                            writeLog("writing chunkIndex" + chunkCount++);
                            if (!writeByteListToCharacter(byteList, characteristicNonWahooWriteResultDetails)) {
                                writeLog("failed writing chunkIndex" + chunkCount);
                                throw new FailedToWriteException("Failed to write long preset");
                            } else {
                                writeLog("successful writing chunkIndex" + chunkCount);
                            }
                            byteList.clear();
                            try {
                                // A fixed 60 ms gap between full chunks gives the previous write
                                // time to complete. A write queued while another GATT operation is
                                // pending is refused, and that would abort with
                                // FailedToWriteException.
                                Thread.sleep(60);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (byteList.size() > 0) {
                        writeLog("writing chunkIndex" + (chunkCount++));
                        if (!writeByteListToCharacter(byteList, characteristicNonWahooWriteResultDetails)) {
                            writeLog("failed writing chunkIndex" + chunkCount);
                            throw new FailedToWriteException("Failed to write long preset");
                        } else {
                            writeLog("successful writing chunkIndex" + chunkCount);
                        }
                        byteList.clear();
                    }
                } else {
                    writeLog("size is less that requested mtu. send all");
                    // A frame that fits is sent in one write. The boolean from writeCharacteristic
                    // is not checked on this path.
                    characteristicNonWahooWriteResultDetails.setValue(finalBytes);
                    gatt.writeCharacteristic(characteristicNonWahooWriteResultDetails);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached whether the frame went out whole or in chunks.
            return true;
        }
    }

    /**
     * Frame is [presetid, data], chunked like the result-detail writer but with an 80 ms gap. A
     * single latch is awaited for 3 s after everything is queued. A refused chunk's
     * FailedToWriteException is caught by the catch (Exception) below and becomes a false return
     * instead of an exception.
     */
    public synchronized boolean lfopen2WritecharacteristicWriteResultSummary(int presetid, String preset) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicNonWahooWriteResultSummary == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicNonWahooWriteResultSummary, latch);
            try {
                byte[] data = preset.getBytes("UTF-8");
                writeLog("presetData" + ByteArrayHelper.arrayToReadableString(data));
                byte[] finalBytes = new byte[data.length + 1];
                finalBytes[0] = (byte) presetid;
                System.arraycopy(data, 0, finalBytes, 1, data.length);
                int usableMTU = MTU;
                writeLog("Mtu:" + MTU + "usable" + usableMTU);
                writeLog("data:" + ByteArrayHelper.arrayToReadableString(finalBytes));
                ArrayList<Byte> byteList = new ArrayList<>();
                // Same chunking rule as the result-detail writer: full MTU-sized pieces, then the
                // remainder.
                if (usableMTU < finalBytes.length) {
                    writeLog("size is bigger than requested mtu. send chunks");
                    int chunkCount = 0;
                    for (int ctr = 0; ctr < finalBytes.length; ctr++) {
                        byteList.add(finalBytes[ctr]);
                        if (byteList.size() == usableMTU) {
                            writeLog("writing chunkIndex" + chunkCount++);
                            if (!writeByteListToCharacter(byteList, characteristicNonWahooWriteResultSummary)) {
                                writeLog("failed writing chunkIndex" + chunkCount);
                                throw new FailedToWriteException("Failed to write long preset");
                            } else {
                                writeLog("successful writing chunkIndex" + chunkCount);
                            }
                            byteList.clear();
                            try {
                                Thread.sleep(80);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (byteList.size() > 0) {
                        writeLog("writing chunkIndex" + (chunkCount++));
                        if (!writeByteListToCharacter(byteList, characteristicNonWahooWriteResultSummary)) {
                            writeLog("failed writing chunkIndex" + chunkCount);
                            throw new FailedToWriteException("Failed to write long preset");
                        } else {
                            writeLog("successful writing chunkIndex" + chunkCount);
                        }
                        byteList.clear();
                    }
                } else {
                    writeLog("size is less that requested mtu. send all");
                    characteristicNonWahooWriteResultSummary.setValue(finalBytes);
                    gatt.writeCharacteristic(characteristicNonWahooWriteResultSummary);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                // Released by the first write callback or ACK for this characteristic. In chunked
                // mode that can be the first chunk's callback.
                if (latch.await(3, TimeUnit.SECONDS)) {
                    if (latch.status > 0) {
                        throw new FailedToWriteException(latch.status);
                    } else {
                        writeLog("succesful writing with response0");
                        return true;
                    }
                } else {
                    writeLog("timedout. reached 3sec");
                    throw new InterruptedException("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new FailedToWriteException("Ble Timed out...  Contact developer");
            }
        }
    }

    /**
     * Same frame as the history detail, with presetid in byte 0. For example, presetid 7, name "A"
     * and preset "x" give 7,1,1,0,'A','x'. A null name becomes " ". The frame goes through the
     * chunked writer, so each chunk waits for its own callback.
     */
    public synchronized boolean lfopen2WritecharacteristicWriteAddPreset(String workoutName, int presetid, String preset) throws FailedToWriteException {
        if (workoutName == null) {
            workoutName = " ";
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicPresetAdd == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicPresetAdd, latch);
            byte[] data;
            try {
                data = preset.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = preset.getBytes();
            }
            ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length);
            byte[] len = buffer.array();
            // The 4 header bytes plus name and preset.
            byte[] finalBytes = new byte[data.length + workoutName.length() + 1 + 1 + 2];
            finalBytes[0] = (byte) presetid;
            finalBytes[1] = (byte) workoutName.length();
            finalBytes[2] = len[0];
            finalBytes[3] = len[1];
            byte[] workoutnameBytes = null;
            try {
                workoutnameBytes = workoutName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                workoutnameBytes = workoutName.getBytes();
            }
            writeLog("Hex workoutName:" + ByteArrayHelper.arrayToReadableString(workoutnameBytes));
            System.arraycopy(workoutnameBytes, 0, finalBytes, 3 + 1, workoutName.length());
            System.arraycopy(data, 0, finalBytes, 3 + 1 + workoutName.length(), data.length);
            writeLog("Hex preset:" + ByteArrayHelper.arrayToReadableString(data));
            return chunkAndWriteToCharWithResponse(characteristicPresetAdd,finalBytes,null);
        }
    }

    /**
     * Same frame and chunked write as the add-preset method, with gpsReplayid in byte 0.
     */
    public synchronized boolean lfopen2WritecharacteristicWriteAddGPSReplay(String workoutName, int gpsReplayid, String preset) throws FailedToWriteException {
        if (workoutName == null) {
            workoutName = " ";
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicGPSReplayAdd == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicGPSReplayAdd, latch);
            // Preset bytes here come from getBytes() in the default charset, not from an explicit
            // UTF-8 call.
            byte[] data = preset.getBytes();
            writeLog("presetData" + ByteArrayHelper.arrayToReadableString(data));
            ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length);
            byte[] len = buffer.array();
            byte[] finalBytes = new byte[data.length + workoutName.length() + 1 + 1 + 2];
            finalBytes[0] = (byte) gpsReplayid;
            finalBytes[1] = (byte) workoutName.length();
            finalBytes[2] = len[0];
            finalBytes[3] = len[1];
            byte[] workoutnameBytes = null;
            try {
                workoutnameBytes = workoutName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                workoutnameBytes = workoutName.getBytes();
            }
            System.arraycopy(workoutnameBytes, 0, finalBytes, 3 + 1, workoutName.length());
            System.arraycopy(data, 0, finalBytes, 3 + 1 + workoutName.length(), data.length);
            return chunkAndWriteToCharWithResponse(characteristicGPSReplayAdd,finalBytes,null);
        }
    }

    /**
     * Copies the boxed bytes into an array and queues one write using the characteristic's current
     * write type. It returns false for a null or empty list; otherwise it returns whether Android
     * accepted the write.
     */
    public boolean writeByteListToCharacter(ArrayList<Byte> list, BluetoothGattCharacteristic characteristic){
        boolean successfulWrite = false;
        if( list==null || list.size()==0){
            writeLog("list empty:writeByteListToCharacter");
            return false;
        }else{
            byte[] dat = new byte[list.size()];
            int ctr=0;
            for(Byte thisByte: list){
                dat[ctr++]=thisByte;
            }
            characteristic.setValue(dat);
            writeLog("writing chunk:"+ByteArrayHelper.arrayToReadableString(dat));
            successfulWrite = gatt.writeCharacteristic(characteristic);
        }
        return successfulWrite;
    }
    /**
     * Same frame as add-preset, but byte 0 is always 0x00. The progress callback is passed to the
     * chunked writer, which reports progress per chunk.
     */
    public synchronized boolean lfopen2WriteCharacteristicWriteStartPreset(String workoutName, String preset, WahooProtocol.WahooPresetWriteEventCallback presetWriteCallback) throws FailedToWriteException {
        if (workoutName == null) {
            workoutName = " ";
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else if (characteristicPresetStart == null) {
            throw new FailedToWriteException("method not compatible with equipment");
        } else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicPresetStart, latch);
            byte[] data = preset.getBytes();
            writeLog("presetData" + ByteArrayHelper.arrayToReadableString(data));
            ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length);
            byte[] len = buffer.array();
            byte[] finalBytes = new byte[data.length + workoutName.length() + 1 + 1 + 2];
            // The start frame always carries 0 where the add frame carries the preset id.
            finalBytes[0] = (byte) 0x00;
            finalBytes[1] = (byte) workoutName.length();
            finalBytes[2] = len[0];
            finalBytes[3] = len[1];
            byte[] workoutnameBytes = null;
            try {
                workoutnameBytes = workoutName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                workoutnameBytes = workoutName.getBytes();
            }
            System.arraycopy(workoutnameBytes, 0, finalBytes, 3 + 1, workoutName.length());
            System.arraycopy(data, 0, finalBytes, 3 + 1 + workoutName.length(), data.length);
            return chunkAndWriteToCharWithResponse(characteristicPresetStart,finalBytes,presetWriteCallback);
        }
    }

    /**
     * Sends the level as one byte, with a response.
     */
    public synchronized boolean lfopen2WriteLevel(int level) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        }else {
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicEquipmentWriteToConsoleLevel, latch);
            if (!writeCharacteristic(gatt, characteristicEquipmentWriteToConsoleLevel, new byte[]{(byte) level}, true)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    // The wait's boolean is not used. The method returns true unless the write is
                    // refused, the wait is interrupted, or a positive status arrives within 1 s.
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                }
            }
            return true;
        }
    }

    /**
     * Sends watts as one truncated byte. 300 becomes 44 because (byte) keeps only the low 8 bits.
     * It uses the characteristic's current write type. Like the level write, only a refusal, an
     * interrupt or a positive status within 1 s stops it from returning true.
     */
    public synchronized boolean lfopen2WriteWatts(int watts) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            // The value is set before the latch is registered, but both happen before the write is
            // queued, so the callback still finds the latch.
            characteristicEquipmentWriteToConsoleWatts.setValue(new byte[]{(byte) watts});
            latchHashMap.put(characteristicEquipmentWriteToConsoleWatts, latch);
            if (!gatt.writeCharacteristic(characteristicEquipmentWriteToConsoleWatts)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Sends the incline times ten, truncated to one byte: 2.5 becomes 25, and 12.9 becomes 129,
     * which goes out as 0x81.
     */
    public synchronized boolean lfopen2WriteIncline(double incline) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            // The cast truncates toward zero; 2.57 gives 25.
            int inclineInt_x10 = (int) (incline * 10D);
            characteristicEquipmentWriteToConsoleIncline.setValue(new byte[]{(byte) inclineInt_x10});
            latchHashMap.put(characteristicEquipmentWriteToConsoleIncline, latch);
            if (!gatt.writeCharacteristic(characteristicEquipmentWriteToConsoleIncline)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Sends the message as UTF-8 in a single write, without splitting by MTU. Same latch and
     * status rules as the watts write.
     */
    public synchronized boolean lfopen2WriteConsoleMessage(String message) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            try {
                characteristicEquipmentWriteToConsoleMessage.setValue(message.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            latchHashMap.put(characteristicEquipmentWriteToConsoleMessage, latch);
            if (!gatt.writeCharacteristic(characteristicEquipmentWriteToConsoleMessage)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Sends the target heart rate as one truncated byte, so 200 goes out as 0xC8. Same latch and
     * status rules as the watts write.
     */
    public synchronized boolean lfopen2WriteConsoleTHR(int iTHR) throws FailedToWriteException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToWriteException("Cannot call this on UI Thread");
        } else {
            CustomLatch latch = new CustomLatch();
            characteristicEquipmentWriteToConsoleTHR.setValue(new byte[]{(byte) iTHR});
            latchHashMap.put(characteristicEquipmentWriteToConsoleTHR, latch);
            if (!gatt.writeCharacteristic(characteristicEquipmentWriteToConsoleTHR)) {
                throw new FailedToWriteException("Ble Failed to write characteristic. Contact developer");
            } else {
                try {
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new FailedToWriteException("Ble Timed out...  Contact developer");
                }
                if (latch.status > 0) {
                    throw new FailedToWriteException(latch.status);
                } else {
                    return true;
                }
            }
        }
    }

    //endregion
    public synchronized int lfopen2GetConsoleUnit() throws FailedToReadException {
        // The three console-limit reads do not use the boolean from await. A timeout leaves value
        // null on the fresh latch and throws "Failed to read ble". The signed first byte is
        // returned.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicEquipmentReadConsoleUnit, latch);
        if(!gatt.readCharacteristic(characteristicEquipmentReadConsoleUnit)){
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        }else
            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        // Set only when onCharacteristicRead reported GATT_SUCCESS within the wait.
        byte[] value = latch.value;
        if(value==null){
            throw new FailedToReadException("Failed to read ble");
        }
        return value[0];
    }


    public synchronized int lfopen2GetMaxTime() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicEquipmentReadMaxTime, latch);
        if(!gatt.readCharacteristic(characteristicEquipmentReadMaxTime)){
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        }else
            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        byte [] value = latch.value;
        if(value==null){
            throw new FailedToReadException("Failed to read ble");
        }
        return value[0];
    }

    /**
     * Waits 1 s rather than the 2 s of the other two limit reads.
     */
    public synchronized double lfopen2GetMaxIncline() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicEquipmentReadMaxIncline, latch);
        if(!gatt.readCharacteristic(characteristicEquipmentReadMaxIncline)){
            throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
        }else
            try {
                latch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }

        byte [] value = latch.value;
        if(value==null){
            throw new FailedToReadException("Failed to read ble");
        }
        // The byte holds tenths, so 120 gives 12.0. A signed byte tops out at 127, which gives
        // 12.7.
        return value[0] / 10d;
    }

    //region service initialization
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Connection sequence: on connect, request the MTU (API 21 and later). onMtuChanged then
        // starts discovery, onServicesDiscovered stores characteristics and enables notifications,
        // and onConnected follows 100 ms later. Throughout, the callbacks use the static gatt
        // field.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gattt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            writeLog("ble connectionState:" + newState);
            // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED.
            if (newState == 2) {
                // requestMtu exists from API 21. On those versions service discovery waits for
                // onMtuChanged, so characteristics are looked up only after the MTU is settled.
                // Older versions keep the MTU at 20 and discover straight away.
                if (Build.VERSION.SDK_INT >= 21) {
                    LFopen2Service.gatt.requestMtu(400);
                    writeLog("requesting for 512 mtu");
                } else {
                    writeLog("discovering servies from connect");
                    LFopen2Service.gatt.discoverServices();
                }
            } else if (newState == 0) {
                writeLog("closing due to connection disconnection. either from console");
                // A non-zero status means the link dropped with a GATT error. It is reported to
                // the connection listener and to observers before the teardown.
                if (status != 0) {
                    Exception e = new Exception("Bluetooth ERROR status:" + status);
                    if(bleConnectionState!=null)
                        bleConnectionState.onError(e);
                    notifyObserversError(e);
                }
                // gattHandler closes the connection here, and cleanUpAndStop posts the same
                // message again. gattHandler swallows the failure from closing an already closed
                // connection.
                gattHandler.obtainMessage(1).sendToTarget();


                if(bleConnectionState!=null) {
                    bleConnectionState.onDisconnected();
                }
                cleanUpAndStop();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gattt, int status) {
            // Every service and characteristic is logged first, then the known ones are stored in
            // fields. Any that are missing stay null.
            super.onServicesDiscovered(gatt, status);
            int ctr = 0, charCounter;
            for (BluetoothGattService gatservice : gatt.getServices()) {
                writeLog("service: " + ctr++ + ".UUID:" + gatservice.getUuid().toString());
                charCounter = 0;
                for (BluetoothGattCharacteristic thischar : gatservice.getCharacteristics()) {
                    if(uuidCharacteristicWahooEquipmentMeasurementSummary.equals(thischar.getUuid())){
                        writeLog("---summary first value: ");
                    }
                    writeLog("---char: " + charCounter++ + ".UUID:" + thischar.getUuid().toString());
                }
            }

            // The serial and model characteristics are null when the equipment has no Device
            // Information service.
            deviceInformationService=gatt.getService(uuidDeviceInformation);
            if(deviceInformationService!=null){
                deviceSerial=deviceInformationService.getCharacteristic(uuidDeviceInformationSerial);
                deviceModel=deviceInformationService.getCharacteristic(uuidDeviceINformationModelId);
                writeLog("device information is serial"+deviceSerial+" model"+deviceModel);
            }else{
                writeLog("device information is null");
            }


            // Everything from here up to the descriptor thread depends on this service being
            // present.
            serviceWahooLfopen2 = gatt.getService(LFopen2Service.uuidServiceWahooLfopen2);
            if (serviceWahooLfopen2 != null) {
                characteristicWahooEquipmentMeasurement = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentMeasurement);
                characteristicWahooEquipmentProgramName = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentProgramName);
                characteristicWahooEquipmentState = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentState);
                characteristicWahooEquipmentType = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentType);
                characteristicWahooEquipmentStateName = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEqiupmentStateName);
                characteristicWahooEquipmentControl = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentContorl);
                characteristicWahooUserDataPoint=serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooUserDataPoint);
                characteristicWahooEquipmentMeasurementSummary = serviceWahooLfopen2.getCharacteristic(uuidCharacteristicWahooEquipmentMeasurementSummary);

                // setCharacteristicNotification only enables local delivery of notifications. The
                // console starts sending them only after the descriptor writes in the thread
                // below.
                writeLog("setNotification characteristicWahooEquipmentMeasurement:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentMeasurement, true));
                writeLog("setNotification characteristicWahooEquipmentProgramName:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentProgramName, true));
                writeLog("setNotification characteristicWahooEquipmentState:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentState, true));
                writeLog("setNotification characteristicWahooEquipmentType:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentType, true));
                writeLog("setNotification characteristicWahooEquipmentStateName:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentStateName, true));
                writeLog("setNotification characteristicWahooEquipmentMeasurementSummary:"+gatt.setCharacteristicNotification(characteristicWahooEquipmentMeasurementSummary, true));

                if(characteristicWahooEquipmentControl!=null) {
                    writeLog("setNotification characteristicWahooEquipmentControl:" + gatt.setCharacteristicNotification(characteristicWahooEquipmentControl, true));
                }
                // Asks for the supported upload item types right away, so that the supported-types
                // event can fill in lastWahooEquipmentId soon after connecting. A failure here is
                // only logged.
                if(characteristicWahooUserDataPoint!=null) {
                    writeLog("setNotification characteristicWahooUserDataPoint:" + gatt.setCharacteristicNotification(characteristicWahooUserDataPoint, true));
                    //request the supported upload item types
                    byte[] requestSupportedUploadItemTypes = new byte[1];
                    requestSupportedUploadItemTypes[0] = (byte) WahooProtocol.WAHOO_COMMAND_FETCH_SUPPORTED_UPLOAD_ITEM_TYPES;
                    try {
                        writeWahooUserDataCommand(requestSupportedUploadItemTypes);
                    } catch (FailedToWriteException e) {
                        e.printStackTrace();
                    }
                }
                //enable the notification descriptors after a delay
                new Thread(){
                    // Descriptor writes run on their own thread, spaced out with sleeps, because
                    // Android handles one outstanding GATT operation at a time and refuses a write
                    // issued while another is pending. The 1 s initial sleep leaves room for the
                    // command write above. Writing ENABLE_NOTIFICATION_VALUE to a characteristic's
                    // first descriptor asks the console to start notifying.
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Descriptors are written for measurement, user data point, state and
                        // control. Type, program name, state name and summary only get the local
                        // enabling above.
                        BluetoothGattDescriptor characteristicWahooequipmentMeasurementDescriptor = characteristicWahooEquipmentMeasurement.getDescriptors().get(0);
                        if(characteristicWahooequipmentMeasurementDescriptor!=null){
                            characteristicWahooequipmentMeasurementDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            writeLog("characteristicWahooequipmentMeasurementDescriptor"+gatt.writeDescriptor(characteristicWahooequipmentMeasurementDescriptor));

                        }
                        if(characteristicWahooUserDataPoint!=null) {
                            try {
                                Thread.sleep(200);
                                BluetoothGattDescriptor characteristicWahooUserDataPointDescriptor = characteristicWahooUserDataPoint.getDescriptors().get(0);
                                if (characteristicWahooUserDataPointDescriptor != null) {
                                    characteristicWahooUserDataPointDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    writeLog("characteristicWahooUserDataPointDescriptor" + gatt.writeDescriptor(characteristicWahooUserDataPointDescriptor));

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        //set state
                        BluetoothGattDescriptor characteristicWahooequipmentStateDescriptor = characteristicWahooEquipmentState.getDescriptors().get(0);
                        if(characteristicWahooequipmentStateDescriptor!=null){
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            characteristicWahooequipmentStateDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            writeLog("characteristicWahooequipmentStateDescriptor"+gatt.writeDescriptor(characteristicWahooequipmentStateDescriptor));

                        }
                        if(characteristicWahooEquipmentControl!=null) {
                            try {
                                BluetoothGattDescriptor characteristicWahooEquipmentControlDescriptor = characteristicWahooEquipmentControl.getDescriptors().get(0);
                                if (characteristicWahooEquipmentControlDescriptor != null) {
                                    Thread.sleep(200);
                                    characteristicWahooEquipmentControlDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    writeLog("characteristicWahooEquipmentControlDescriptor" + gatt.writeDescriptor(characteristicWahooEquipmentControlDescriptor));
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                }.start();





            }

            // For this service, only the ACK and state characteristics get local notification
            // enabling. No descriptor write is issued for them here.
            serviceNonWahooLfopen2 = gatt.getService(LFopen2Service.uuidServiceNonWahooLfopen2);
            if (serviceNonWahooLfopen2 != null) {
                try {
                    characteristicNonWahooWriteResultSummary = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooWriteResultSummary);
                    characteristicNonWahooWriteResultDetails = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooWriteResultDetail);
                } catch (Exception e) {

                }
                characteristicNonWahooReadNotifyState = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooReadNotifyState);
                characteristicNonWahooReadWorkoutDetails = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooReadWorkoutDetails);
                characteristicNonWahooReadWorkoutSummary = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooReadWorkoutSummary);
                characteristicNonWahooWriteCommand = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooWriteCommand);
                characteristicNonWahooWriteCommandAck = serviceNonWahooLfopen2.getCharacteristic(uuidCharacteristicNonWahooWriteCommandACK);
                // ACK notifications release the write latches and carry preset and exerciser
                // events; see onCharacteristicChanged.
                gatt.setCharacteristicNotification(characteristicNonWahooWriteCommandAck, true);
                gatt.setCharacteristicNotification(characteristicNonWahooReadNotifyState, true);
            }

            serviceLfopen2Exerciser = gatt.getService(LFopen2Service.uuidServiceLfopen2Exerciser);
            // true exactly when the exerciser service is absent.
            isWahoo = serviceLfopen2Exerciser == null;
            if (serviceLfopen2Exerciser != null) {
                characteristicExerciserWriteDisplayName = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteDisplayName);
                characteristicExerciserWriteReadAge = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteAge);
                characteristicExerciserWriteReadGender = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteGender);
                characteristicExerciserWriteLanguage = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteLanguage);
                characteristicExerciserWriteUnit = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteUnit);
                characteristicExerciserWriteReadWeight = serviceLfopen2Exerciser.getCharacteristic(LFopen2Service.uuidCharacteristicExerciserWriteWeight);
            }


            // Preset, history, console-limit, console-write, bookmark and oauth characteristics
            // are also looked up in serviceNonWahooLfopen2.
            if (serviceNonWahooLfopen2 != null) {
                characteristicPresetStart = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentPresetWriteStart);
                characteristicPresetAdd = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentPresetWriteAdd);
                characteristicEquipmentReadMaxIncline = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentReadMaxIncline);
                characteristicEquipmentReadMaxTime = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentReadMaxTime);
                characteristicEquipmentReadConsoleUnit = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentReadConsoleUnit);
                characteristicEquipmentWriteToConsoleLevel = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentWriteToConsoleLevel);
                characteristicEquipmentWriteToConsoleIncline = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentWriteToConsoleIncline);
                characteristicEquipmentWriteToConsoleWatts = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentWriteToConsoleWatts);
                characteristicEquipmentWriteToConsoleTHR = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentWriteToConsoleTHR);
                characteristicEquipmentWriteToConsoleMessage = serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentWriteToConsoleMessage);
                characteristicWriteBookmark=serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidsCharacteristicWriteBookmark);
                characteristicWriteOauth=serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicOauth);
                characteristicHistorySummary=serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentHistorySummary);
                characteristicHistoryDetail=serviceNonWahooLfopen2.getCharacteristic(LFopen2Service.uuidCharacteristicEquipmentHistoryDetail);

                System.out.print("");
            }


            // onConnected fires on a separate thread after 100 ms. It does not wait for the
            // descriptor thread, which sleeps at least 1 s, so calls made right after onConnected
            // can run before the console sends notifications.
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(bleConnectionState!=null)
                    bleConnectionState.onConnected();
                }
            }.start();
        }

        // True only for the workout details characteristic.
        private boolean isMultiRead(UUID uuid) {
            return uuid.equals(uuidCharacteristicNonWahooReadWorkoutDetails);
        }

        // Releases the latch registered for this characteristic. It always counts the latch down,
        // but fills value only on GATT_SUCCESS, so a failed read leaves value null for the caller
        // to detect. Successful reads of the summary characteristic also produce a WorkoutResult
        // for observers.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            writeLog("onRead:" + characteristic.getUuid().toString() + " status:1, value:" + ByteArrayHelper.arrayToReadableString(characteristic.getValue()));
            CustomLatch customLatch = latchHashMap.get(characteristic);
            if (customLatch != null) {
                customLatch.status = status;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The latch keeps the characteristic's value array as Android provides it.
                    customLatch.value = characteristic.getValue();
                }
                    customLatch.countDown();
            }

            // Runs for both the latch-free read queued on state 0x80 and the latched read in
            // getWahooWorkoutSummary.
            if(characteristic.getUuid().equals(uuidCharacteristicWahooEquipmentMeasurementSummary)) {
                if(status==BluetoothGatt.GATT_SUCCESS ){
                    WahooWorkoutSummary wahooWorkoutSummary = new WahooWorkoutSummary();
                    wahooWorkoutSummary.extractValues(characteristic.getValue());
                    WorkoutResult result = new WorkoutResult();
                    // Uses the cached lastWahooEquipmentId and the average of heart rates gathered
                    // since the previous summary. Clearing the list then starts the next average
                    // from empty.
                    result.initFromWahooWorkoutSummary(wahooWorkoutSummary,lastWahooEquipmentId);
                    result.setAverageHeartRate(heartRateAverage());
                    heartRateRecords.clear();
                    for(EquipmentObserver thisEq:observers) {
                        thisEq.onWorkoutResultReceived(result);
                    }
                }
            }
        }

        // Releases the write latch with the GATT status. Characteristics without a registered
        // latch are only logged. Entries are never removed, so later writes without a waiter count
        // down an already released latch, which has no effect.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            writeLog("write to Char uuid:"+characteristic.getUuid()+", status:"+status);

            if (latchHashMap.containsKey(characteristic)) {
                latchHashMap.get(characteristic).status = status;
                latchHashMap.get(characteristic).countDown();
                writeLog("write with  latch");
            }else {
                writeLog("write no latch");
            }

        }



        // First half of a split measurement, kept until the next packet that does not have the
        // first-packet bit set.
        byte[] lastmeasureMentBytes;

        // Routes each notification by its characteristic. Measurement packets are reassembled and
        // posted as streams. State, type and name values go to uiHandler. ACKs release write
        // latches. State notifications may trigger a summary read. Control and user-data-point
        // packets release command, chunk and event latches and drive the upload callback.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            writeLog("(CharacteristicChange) UUID:" + characteristic.getUuid().toString() + ", value:" + ByteArrayHelper.arrayToReadableString(characteristic.getValue()));

            if (characteristic.getUuid().equals( uuidCharacteristicWahooEquipmentMeasurement )) {
                byte[] value = characteristic.getValue();
                writeLog("measurement:" + ByteArrayHelper.arrayToReadableString(value.length, value));
                boolean isfirstPacket, isLastPacket;
                byte firstByte = value[0];
                // Bit 4 marks the first packet and bit 5 the last. 0x30 has both set; 0x10 has
                // only the first.
                isfirstPacket = isBitSet(firstByte, 4);
                isLastPacket = isBitSet(firstByte, 5);

                // A packet that is both first and last is complete on its own.
                if (isfirstPacket && isLastPacket) {
                    processMeasurementStream(value, null);
                } else if (isfirstPacket) {
                    lastmeasureMentBytes = value;

                } else {
                    // Any packet without the first bit is joined to the stored first half. Bit 5
                    // is not checked on this path.
                    processMeasurementStream(lastmeasureMentBytes, value);
                }

            } else if (characteristic.getUuid().equals(uuidCharacteristicWahooEquipmentState)) {
                // These values are passed on raw so that observer work happens on uiHandler's
                // looper instead of the callback thread.
                uiHandler.obtainMessage(WAHOO_NOTIFY_EQUIPMENT_STATE, characteristic.getValue()).sendToTarget();
            } else if (characteristic.getUuid().equals(uuidCharacteristicWahooEquipmentType)) {
                uiHandler.obtainMessage(WAHOO_NOTIFY_EQUIPMENT_TYPE, characteristic.getValue()).sendToTarget();
            } else if (characteristic.getUuid().equals(uuidCharacteristicWahooEquipmentProgramName)) {
                uiHandler.obtainMessage(WAHOO_NOTIFY_PROGRAM_NAME, characteristic.getValue()).sendToTarget();
            } else if (characteristic.getUuid().equals(uuidCharacteristicWahooEqiupmentStateName)) {
                uiHandler.obtainMessage(WAHOO_NOTIFY_STATE_NAME, characteristic.getValue()).sendToTarget();
            } else if(characteristic.getUuid().equals( uuidCharacteristicWahooEquipmentMeasurementSummary )){
                writeLog("---summary:"+characteristic.getValue().toString());
            }   else  if (characteristic.getUuid().equals(LFopen2Service.uuidCharacteristicNonWahooWriteCommandACK)) {
                // Byte 0 is the ACK type and byte 1 is the console's response.
                byte[] values = characteristic.getValue();
                // Observers see every ACK, including the ones whose latches are released below.
                notifyObserversAck(values[0], values[1]);
                int type = values[0];
                int response = values[1];
                // Maps the ACK type to the characteristic whose write latch should be released,
                // with the response byte as status. [0x02, 0x00] releases the age write with
                // status 0, and the caller returns true.
                switch (type) {
                    case 0x01:
                        latchHashMap.get(characteristicExerciserWriteDisplayName).status = response;
                        latchHashMap.get(characteristicExerciserWriteDisplayName).countDown();
                        break;
                    case 0x02:
                        latchHashMap.get(characteristicExerciserWriteReadAge).status = response;
                        latchHashMap.get(characteristicExerciserWriteReadAge).countDown();
                        break;
                    case 0x03:
                        latchHashMap.get(characteristicExerciserWriteReadGender).status = response;
                        latchHashMap.get(characteristicExerciserWriteReadGender).countDown();
                        break;
                    case 0x04:
                        latchHashMap.get(characteristicExerciserWriteReadWeight).status = response;
                        latchHashMap.get(characteristicExerciserWriteReadWeight).countDown();
                        break;
                    case 0x05:
                        latchHashMap.get(characteristicExerciserWriteLanguage).status = response;
                        latchHashMap.get(characteristicExerciserWriteLanguage).countDown();
                        break;
                    case 0x06:
                        latchHashMap.get(characteristicExerciserWriteUnit).status = response;
                        latchHashMap.get(characteristicExerciserWriteUnit).countDown();
                        break;
                    case 0x08:
                        latchHashMap.get(characteristicPresetStart).status = response;
                        latchHashMap.get(characteristicPresetStart).countDown();
                        break;
                    case 0x09:
                        latchHashMap.get(characteristicPresetAdd).status = response;
                        latchHashMap.get(characteristicPresetAdd).countDown();
                        break;
                    case 0x0a:
                        // The bookmark latch is released only when one has been registered.
                        if (latchHashMap.get(characteristicWriteBookmark) != null) {
                            latchHashMap.get(characteristicWriteBookmark).status = response;
                            latchHashMap.get(characteristicWriteBookmark).countDown();
                        }
                        break;
                    case 0x0b: latchHashMap.get(characteristicWriteOauth).status = response;
                        latchHashMap.get(characteristicWriteOauth).countDown();
                        break;
                    case 0x0c:
                        latchHashMap.get(characteristicEquipmentWriteToConsoleLevel).status = response;
                        latchHashMap.get(characteristicEquipmentWriteToConsoleLevel).countDown();
                        break;
                    case 0x0d:
                        latchHashMap.get(characteristicEquipmentWriteToConsoleIncline).status = response;
                        latchHashMap.get(characteristicEquipmentWriteToConsoleIncline).countDown();
                        break;
                    case 0x0E:
                        latchHashMap.get(characteristicEquipmentWriteToConsoleWatts).status = response;
                        latchHashMap.get(characteristicEquipmentWriteToConsoleWatts).countDown();
                        break;
                    case 0x0F:
                        latchHashMap.get(characteristicEquipmentWriteToConsoleMessage).status = response;
                        latchHashMap.get(characteristicEquipmentWriteToConsoleMessage).countDown();
                        break;
                    case 0x10:
                        latchHashMap.get(characteristicEquipmentWriteToConsoleTHR).status = response;
                        latchHashMap.get(characteristicEquipmentWriteToConsoleTHR).countDown();
                        break;
                    case 0x11:
                        // Not an ACK for a write: byte 2 carries a preset id, which goes to
                        // observers through uiHandler.
                        int id = values[2];
                        uiHandler.obtainMessage(NOTIFY_PRESET_SELECTED,id).sendToTarget();
                        break;
                    case 0x12:
                        // Tells observers on the main looper that exerciser data changed on the
                        // console.
                        uiHandler.obtainMessage(NOTIFY_EXERCISER_CHANGE).sendToTarget();
                        break;
                }
            } else if (characteristic.getUuid().equals(uuidCharacteristicNonWahooReadNotifyState)) {
                // EquipmentState decodes the notification fields that are checked below.
                byte[] values = characteristic.getValue();
                EquipmentState newState = new EquipmentState();
                newState.initFromNotify(values);
                // notifyType 2 with summaryReady set triggers a summary read and delivery to
                // observers. Other state notifications are decoded but not acted on here.
                if (newState.notifyType == 2 && newState.summaryReady) {
                    // the summary is read off the callback's thread, which has to be free to deliver the read
                    new Thread() {
                        public void run() {
                            try {
                                String stringResult = lfopen2GetWorkoutSummary();
                                WorkoutResult result = new WorkoutResult();
                                result.setEquipmentResultFromQR(new JSONObject(stringResult));
                                notifyObserversEquipmentResultSummary(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

            }else if(characteristic==characteristicWahooEquipmentControl ) {
                // A control response is matched to the waiting command by the opcode echoed in
                // byte 1. Byte 2 is the result code that wrapErrorResponse checks, and the whole
                // packet is handed back to the waiter.
                byte[] thisValue = characteristic.getValue();
                int firstByte = thisValue[0] & 0xFF;
                if (firstByte == WahooProtocol.WAHOO_RESPONSE_PACKET) {
                    int secondByte = thisValue[1] & 0xFF;
                    CustomLatch controlLatch = wahooWriteEquipmentCommandMap.get(secondByte);
                    if (controlLatch != null) {
                        controlLatch.status = thisValue[2];
                        controlLatch.value = characteristic.getValue();
                        controlLatch.countDown();
                    } else {
                        writeLog("latch not present");
                    }
                } else if (thisValue[0] == WahooProtocol.WAHOO_EVENT_PACKET) {
                    //unhandledData
                }
            } else if (characteristic == characteristicWahooUserDataPoint) {
                // Responses and events for the begin, chunk and finish upload commands, and for
                // the supported-types request, arrive on this characteristic.
                byte[] thisResponse = characteristic.getValue();
                writeLog("wahooUpload" + ByteArrayHelper.arrayToReadableString(thisResponse) + " firstByte " + thisResponse[0] + " secondByte " + thisResponse[1]);
                switch (thisResponse[0]) {
                    case (byte) WahooProtocol.WAHOO_RESPONSE_PACKET:
                        // A latch stored under the echoed command byte takes precedence. The chunk
                        // and finish handling below runs only when no latch is stored for that
                        // byte.
                        CustomLatch commandLatch = wahooWriteUserCommandMap.get((short) thisResponse[1]);
                        if (commandLatch != null) {
                            commandLatch.status = thisResponse[2];
                            commandLatch.value = thisResponse;
                            commandLatch.countDown();
                            break;
                        }
                        try {
                            //upload chunk response
                            if (thisResponse[1] == WahooProtocol.WAHOO_COMMAND_SEND_UPLOAD_CHUNK) {
                                // Byte 3 is the chunk's sequence number, and byte 4, when present,
                                // is a status. A non-zero status resends lastChunk; otherwise the
                                // chunk's latch is released.
                                short sequenceNumber = thisResponse[3];
                                CustomLatch chunkLatch = wahooPresetUploadChunkMap.get(sequenceNumber);
                                if (thisResponse.length >= 5 && thisResponse[4] != 0) {
                                    retryUpload();
                                } else if (chunkLatch != null) {
                                    chunkLatch.status = thisResponse[2];
                                    chunkLatch.countDown();
                                }
                            }
                            //finish upload response
                            if (thisResponse[1] == WahooProtocol.WAHOO_COMMAND_FINISH_UPLOAD) {
                                // Completion is reported only when the finish response carries a
                                // zero status in byte 4.
                                if (thisResponse.length >= 5 && thisResponse[4] == 0) {
                                    wahooEventCallback.onUploadCompleted();
                                }
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case (byte) WahooProtocol.WAHOO_EVENT_PACKET:
                        byte commandPacketInt = thisResponse[1];
                        // This event carries an upload error code in byte 2, which goes through
                        // throwError and is turned into the matching callback. Every failure also
                        // sets writingPresethasError for writePresetToWahoo to see.
                        if (commandPacketInt == 0x0b) {
                            int errorCode = thisResponse[2];
                            try {
                                // true for the success codes; false for codes throwError does not
                                // know.
                                boolean result = throwError(errorCode);
                                if (result) {
                                    if(wahooEventCallback!=null) {
                                        wahooEventCallback.onSucesss(errorCode);
                                    }
                                } else {
                                    writingPresethasError = true;
                                    if(wahooEventCallback!=null) {
                                        wahooEventCallback.onGeneralException("unknown error code");
                                    }
                                }
                            } catch (EquipmentBusyRetryLater equipmentBusyRetryLater) {
                                equipmentBusyRetryLater.printStackTrace();
                                writingPresethasError = true;
                                if(wahooEventCallback!=null) {
                                    wahooEventCallback.onEquipmentBusy(equipmentBusyRetryLater.getMessage());
                                }
                            } catch (InvalidFormat invalidFormat) {
                                invalidFormat.printStackTrace();
                                writingPresethasError = true;
                                if(wahooEventCallback!=null) {
                                    wahooEventCallback.onInvalidFormat(invalidFormat.getMessage());
                                }
                            } catch (UploadNotPermittedInvalidState uploadNotPermittedInvalidState) {
                                uploadNotPermittedInvalidState.printStackTrace();
                                writingPresethasError = true;
                                if(wahooEventCallback!=null) {
                                    wahooEventCallback.onUploadNotPermittedInvalidState(uploadNotPermittedInvalidState.getMessage());
                                }
                            } catch (GeneralException e) {
                                e.printStackTrace();
                                writingPresethasError = true;
                                if(wahooEventCallback!=null) {
                                    wahooEventCallback.onGeneralException(e.getMessage());
                                }
                            }
                        } else if (commandPacketInt == WahooProtocol.WAHOO_EVENT_UploadProcessingFinished) {
                            // Releases the wait at the end of writePresetToWahoo, if one is
                            // registered, and reports success with code 0.
                            if( wahooPresetEventLatchMap.containsKey(WahooProtocol.WAHOO_EVENT_UploadProcessingFinished)){
                                wahooPresetEventLatchMap.get(WahooProtocol.WAHOO_EVENT_UploadProcessingFinished).countDown();
                            }
                            if(wahooEventCallback!=null) {
                                wahooEventCallback.onSucesss(0);
                            }
                        } else if( commandPacketInt==(byte)0x0e){
                            // The supported-types event may carry an equipment id. When it is
                            // valid, the id is cached, announced to observers through uiHandler,
                            // and used to release any waiter registered for the fetch command.
                            SupportedTypesEventPacket eventPacket=new SupportedTypesEventPacket();
                            SupportedTypesEventPacket packet =(SupportedTypesEventPacket) eventPacket.fromBytes(thisResponse);
                            if(packet.hasValidCSafeId()){
                                lastWahooEquipmentId=packet.getcSafeId();
                                writeLog("wahooEquipmentId "+lastWahooEquipmentId);
                                uiHandler.obtainMessage(WAHOO_NOTIFY_CSAFE_ID,lastWahooEquipmentId).sendToTarget();
                                // The waiter gets the marker value {1} with status 1.
                                // getWahooDeviceID registers no latch and just sleeps.
                                CustomLatch fetchLatch = wahooWriteUserCommandMap.get(WahooProtocol.WAHOO_COMMAND_FETCH_SUPPORTED_UPLOAD_ITEM_TYPES);
                                if(fetchLatch!=null) {
                                    fetchLatch.value=new byte[]{(byte)0x01};
                                    fetchLatch.status=1;
                                    fetchLatch.countDown();
                                }
                            }
                        }
                        break;
                }

        }
        }
            // The remaining callbacks do nothing beyond the base class.
            @Override
            public void onDescriptorRead (BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
            int status){
                super.onDescriptorRead(gatt, descriptor, status);
            }
            @Override
            public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
            int status){
                super.onDescriptorWrite(gatt, descriptor, status);
            }
            @Override
            public void onReliableWriteCompleted (BluetoothGatt gatt,int status){
                super.onReliableWriteCompleted(gatt, status);
            }
            @Override
            public void onReadRemoteRssi (BluetoothGatt gatt,int rssi, int status){
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            // Records the usable payload size and then starts service discovery. On API 21 and
            // later this is the only place discovery starts, so no characteristics are found if
            // this callback never arrives.
            @Override
            public void onMtuChanged (BluetoothGatt gatt,int mtu, int status){
                super.onMtuChanged(gatt, mtu, status);
                // The 3 bytes of ATT header are subtracted; a granted 400 leaves 397 for data.
                LFopen2Service.MTU = mtu - 3;
                writeLog("MTU changed:" + MTU);
                gatt.discoverServices();
                writeLog("Discovering Services");
            }
        };

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the service. Any message disconnects and closes the connection; the message
     * code is not inspected.
     */
    Handler gattHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(LFopen2Service.gatt!=null) {

                try {
                    LFopen2Service.gatt.disconnect();
                    LFopen2Service.gatt.close();
                }catch(Exception e){}
            }
        }
    };
    /**
     * Tries close first, falls back to disconnect plus close, then repeats disconnect and close.
     * Every failure is swallowed, so it can run on an already closed or null connection.
     */
    private Handler closeGattHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                gatt.close();
            }catch(Exception e){
                try {
                    gatt.disconnect();
                    gatt.close();
                }catch(Exception e1){}
            }
            try {
                gatt.disconnect();
                gatt.close();
            }catch(Exception e){}
        }
    };

    /**
     * Delivers notifications to observers on the looper of the thread that built the service. The
     * payloads are the raw byte arrays, streams or ids posted by the callbacks. Nothing is
     * delivered while observers is null.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (observers == null) {
                writeLog("wahooobserver null");
            } else {
                switch (msg.what) {
                    // Reads the field instead of msg.obj. Both hold the same value when the
                    // message is posted.
                    case WAHOO_NOTIFY_CSAFE_ID: {
                        notifyCsafeIDRetrieved(lastWahooEquipmentId);
                    }
                    break;
                    case WAHOO_NOTIFY_EQUIPMENT_TYPE: {
                        if (msg.obj != null) {
                            byte[] type = (byte[]) msg.obj;
                            if (type == null) {
                                writeLog("wahooNotify is null");
                            } else {
                                // type[0] is signed, so a type byte above 127 reaches observers as
                                // a negative number. This differs from the 0 to 255 value cached
                                // by getWahooEquipmentType.
                                notifyObserversEquipmentType(type[0]);
                            }
                        }
                    }
                    break;
                    // Program and state names are only checked for null; no observer method is
                    // called for them.
                    case WAHOO_NOTIFY_PROGRAM_NAME:
                        byte[] programName = (byte[]) msg.obj;
                        if (programName == null) {
                            writeLog("wahooNotify is null");
                        }
                        break;
                    case WAHOO_NOTIFY_STATE_NAME:
                        byte[] stateName = (byte[]) msg.obj;
                        if (stateName == null) {
                            writeLog("wahooNotify stateName is null");
                        }
                        break;
                    case WAHOO_NOTIFY_STREAM://stream
                        // Converted with toLfconnectStream before observers see it;
                        // lastWahooStream keeps the unconverted form.
                        lastWahooStream = (WahooFormatStream) msg.obj;
                        if (lastWahooStream == null) {
                            writeLog("wahooNotify is null");
                        } else {
                            if (observers != null) {
                                if (lastWahooStream != null)
                                    notifyObserversEquipmentStream(lastWahooStream.toLfconnectStream());
                            }

                        }
                        break;
                    case WAHOO_NOTIFY_EQUIPMENT_STATE:
                        byte[] state = (byte[]) msg.obj;
                        writeLog("wahoo state hex:"+ ByteArrayHelper.arrayToReadableString(state));
                        if (state == null) {
                            writeLog("wahoo state  is null");
                        } else {
                            notifyObserversEquipmentState(state[0]);
                        }
                        break;
                    case NOTIFY_PRESET_SELECTED:
                        // msg.obj is the boxed Integer posted by the ACK handler, and this cast
                        // unboxes it.
                        int presetId = (int) msg.obj;
                        notifyObserversPresetSelectedId(presetId);
                        break;
                    case NOTIFY_OBSERVER_DISCONNECT:
                        notifyObserversDisconneConnected();
                        break;
                    case NOTIFY_EXERCISER_CHANGE:
                        notifyObserversExerciserChange();
                        break;
                }

            }
        }
    };

    /**
     * One-shot latch with a count of 1 that also carries the callback's result. Callbacks write
     * value and status before countDown, and CountDownLatch guarantees those writes are visible to
     * a thread returning from await.
     */
    static class CustomLatch extends CountDownLatch {
        public volatile byte[] value;
        public int status;

        public CustomLatch() {
            super(1);
        }

        @Override
        public void countDown() {
            super.countDown();
        }
    }
    //endregion

    private Map<Integer, CustomLatch> wahooWriteEquipmentCommandMap = Collections.synchronizedMap(new HashMap<Integer, CustomLatch>());
    /**
     * Keyed respectively by upload chunk sequence number, by user-data command byte and by event
     * code; the control map above is keyed by opcode. All are synchronized maps because waiting
     * methods write them on caller threads while GATT callbacks read them.
     */
    private Map<Short, CustomLatch> wahooPresetUploadChunkMap = Collections.synchronizedMap(new HashMap<Short, CustomLatch>());
    private Map<Short, CustomLatch> wahooWriteUserCommandMap = Collections.synchronizedMap(new HashMap<Short, CustomLatch>());
    private Map<Short, CustomLatch> wahooPresetEventLatchMap=Collections.synchronizedMap(new HashMap<Short, CustomLatch>());

    /**
     * Keyed by characteristic object. A new put replaces the previous latch, so only the most
     * recent waiter on a characteristic can be released. Entries stay in the map after use.
     */
    private Map<BluetoothGattCharacteristic, CustomLatch> latchHashMap = Collections.synchronizedMap(new HashMap<BluetoothGattCharacteristic, CustomLatch>());
    /**
     * Set during discovery to whether the exerciser service is missing.
     */
    public boolean isWahoo = false;
    /**
     * The single binder handed to every client in onBind.
     */
    public LfBinder thisBinder = new LfBinder();

        /**
         * Sets the write type and value on the shared characteristic object, then queues the
         * write. The boolean returned only says whether Android accepted it; completion comes
         * later through onCharacteristicWrite. withAck true asks for a write response, and false
         * writes without one. A null data array returns false without writing.
         */
        public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, boolean withAck) {
            // the oauth token is kept out of the log
            String loggedData = characteristic == characteristicWriteOauth ? "hidden" : ByteArrayHelper.arrayToReadableString(data);
            writeLog("Write Op uuid" + characteristic.getUuid().toString() + ", data:" + loggedData + ", withAck:" + withAck);
            if (data == null) {
                return false;
            } else {
                int permissions = characteristic.getPermissions();
                int properties = characteristic.getProperties();
                int writeType = withAck ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                characteristic.setWriteType(writeType);
                characteristic.setValue(data);
                return gatt.writeCharacteristic(characteristic);
            }
        }



        /**
         * Unlike lfopen2ReadAge, this is not synchronized and does not check the characteristic
         * for null before reading. It waits 2 s and widens the signed age byte to int.
         */
        public Integer lfopen2GetExerciserAge() throws FailedToReadException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToReadException("Cannot call this on UI Thread");
            }
            if(gatt==null){
                throw new FailedToReadException("Not connected to equipment");
            }
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadAge, latch);
            try {
                if (!gatt.readCharacteristic(characteristicExerciserWriteReadAge)) {
                    throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
                }else{
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        byte age = latch.value[0];
                        return (int)age;
                    } else {
                        throw new FailedToReadException("Ble Timed out...  Contact developer");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }

        }

        /**
         * Same decoding as lfopen2ReadWeight, with a 2 s wait and no synchronized lock.
         */
        public Double lfopen2GetExerciserWeightKG() throws FailedToReadException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToReadException("Cannot call this on UI Thread");
            }
            if(gatt==null){
                throw new FailedToReadException("Not connected to equipment");
            }
            CustomLatch latch = new CustomLatch();
            latchHashMap.put(characteristicExerciserWriteReadWeight, latch);
            try {
                if (!gatt.readCharacteristic(characteristicExerciserWriteReadWeight)) {
                    throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
                }else{
                    if (latch.await(2, TimeUnit.SECONDS)) {
                        byte[] values = latch.value;
                        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
                        byteBuffer.put(values);
                        short kgValue= byteBuffer.getShort(0)  ;
                        return kgValue/5000d;
                    } else {
                        throw new FailedToReadException("Ble Timed out...  Contact developer");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailedToReadException("Ble Timed out...  Contact developer");
            }
        }

    /**
     * Not synchronized. It waits 2 s and returns the signed gender byte widened to int.
     */
    public Integer lfopen2GetGender() throws FailedToReadException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new FailedToReadException("Cannot call this on UI Thread");
        }
        if(gatt==null){
            throw new FailedToReadException("Not connected to equipment");
        }
        CustomLatch latch = new CustomLatch();
        latchHashMap.put(characteristicExerciserWriteReadGender, latch);
        try {
            if (!gatt.readCharacteristic(characteristicExerciserWriteReadGender)) {
                throw new FailedToReadException("Ble Failed to read characteristic. Contact developer");
            }else{
                if (latch.await(2, TimeUnit.SECONDS)) {
                    byte gender = latch.value[0];
                    return (int)gender;
                } else {
                    throw new FailedToReadException("Ble Timed out...  Contact developer");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new FailedToReadException("Ble Timed out...  Contact developer");
        }

    }

        /**
         * Registers a latch under the opcode, writes the command without response, and waits 1 s
         * for the control notification that onCharacteristicChanged matches by opcode. It returns
         * the whole response packet. A timeout throws. An interrupt returns whatever value is set,
         * possibly null, which wrapErrorResponse turns into false.
         */
        private byte[] writeWahooEquipmentControlCommand(byte[] command) throws FailedToWriteException {
            if (characteristicWahooEquipmentControl == null) {
                throw new FailedToWriteException("characteristic not found");
            } else {
                CustomLatch customLatch = new CustomLatch();
                // & 0xFF makes the key the unsigned opcode, the same form the response handler
                // reads from byte 1, so 0x81 is key 129 on both sides.
                int commandKey = command[0] & 0xFF;
                wahooWriteEquipmentCommandMap.put(commandKey, customLatch);
                characteristicWahooEquipmentControl.setValue(command);
                characteristicWahooEquipmentControl.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                if (gatt.writeCharacteristic(characteristicWahooEquipmentControl)) {
                    try {
                        if (customLatch.await(1000, TimeUnit.MILLISECONDS)) {

                        } else {
                            throw new FailedToWriteException("timedount");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The full response; byte 2 is the result code, and bytes from 3 onward carry
                    // any returned data.
                    return customLatch.value;
                } else {
                    throw new FailedToWriteException("failed to write to characteristic");
                }
            }

        }

        /**
         * Each control command builds its packet through WahooProtocol, sends it with
         * writeWahooEquipmentControlCommand, and maps the result byte through wrapErrorResponse.
         */
        public boolean wahooControlStartWorkout() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqStart());
            return wrapErrorResponse(responseValue);
        }

        public boolean wahooControlPauseWorkout() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqPause());
            return wrapErrorResponse(responseValue);
        }

        public boolean wahooControlFinishWorkout() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqFinish());
            return wrapErrorResponse(responseValue);
        }

        public boolean wahooControlSetSpeed(double speed) throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqSetSpeed(speed));
            return wrapErrorResponse(responseValue);
        }

        public boolean wahooControlSetTargetHeartRate(int hr) throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqSetTargetHr(hr));
            return wrapErrorResponse(responseValue);
        }

        public boolean wahooControlSetLevel(int level) throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqSetResistance(level));
            return wrapErrorResponse(responseValue);
        }

        /**
         * Byte 2 of the response is the result. 1 returns true, 2, 3 and 4 throw with their own
         * message, and any other value or a null response returns false.
         */
        private boolean wrapErrorResponse(byte[] valueResponse) throws FailedToWriteException {
            boolean result = false;
            if (valueResponse != null) {
                byte resultbyte = valueResponse[2];
                if (resultbyte == 0x02) {
                    throw new FailedToWriteException("Operation code not supported");
                } else if (resultbyte == 0x03) {
                    throw new FailedToWriteException("Invalid parameter");
                } else if (resultbyte == 0x04) {
                    throw new FailedToWriteException("Operation failed");
                } else if (resultbyte == 0x01) {
                    result = true;
                }
            }
            return result;
        }

    /**
     * Checks byte 2 like wrapErrorResponse. On a result of 1, it picks a command-specific error
     * byte according to the command echoed in byte 1 and hands it to throwError. Commands that are
     * not listed return true.
     */
    private boolean wrapErrorResponsePresetWrite(byte[] valueResponse) throws FailedToWriteException, EquipmentBusyRetryLater, InvalidFormat, UploadNotPermittedInvalidState, GeneralException {
        boolean result = true;
        byte resultbyte = valueResponse[2];
        if (resultbyte == 0x02) {
            throw new FailedToWriteException("Operation code not supported");
        } else if (resultbyte == 0x03) {
            throw new FailedToWriteException("Invalid parameter");
        } else if (resultbyte == 0x04) {
            throw new FailedToWriteException("Operation failed");
        } else if (resultbyte == 0x01) {
            //succesful but check the error code
            int errorCode;
            // The error byte is at index 5 for begin and finish, 4 for chunks, and 3 for upload
            // issues.
            switch (valueResponse[1]) {
                case WahooProtocol.WAHOO_COMMAND_BEGIN_UPLOAD://begin upload
                case WahooProtocol.WAHOO_COMMAND_FINISH_UPLOAD://finish upload
                    errorCode = valueResponse[5];
                    break;
                case WahooProtocol.WAHOO_COMMAND_SEND_UPLOAD_CHUNK://upload chunck
                    errorCode = valueResponse[4];
                    break;
                case WahooProtocol.WAHOO_COMMAND_GET_UPLOAD_ISSUES:
                    errorCode = valueResponse[3];
                    break;
                default:
                    return result;
            }
            result = throwError(errorCode);
        }
        return result;
    }

    /**
     * Maps an upload error code to a result. The codes marked as success return true, unknown
     * codes and -1 return false, and the remaining listed codes throw the matching exception type.
     * The event handler turns each outcome into the matching callback method.
     */
    private boolean throwError(int errorCode) throws EquipmentBusyRetryLater, InvalidFormat, UploadNotPermittedInvalidState, GeneralException {
        boolean result;
        switch (errorCode) {
            case -1:
            default:
                new GeneralException("unknown error");
                result = false;
                break;
            case 00://success
            case 0x52://sucess
                result=true;
                break;
            case 0x01://busy
                result = false;
                throw new EquipmentBusyRetryLater();
            case 0x1E:
                result = false;
                throw new InvalidFormat("Unsupported Upload Item");
            case 0x1f:
                result = false;
                throw new InvalidFormat("Unsupported upload item format");
            case 0x20:
                result = false;
                throw new UploadNotPermittedInvalidState();
            case 0x32://no upload in progress
            case 0x33:
            case 0x34:
                result = false;
                throw new GeneralException("No upload in progress - errorCode:" + errorCode);
            case 0x3c:
            case 0x3d:
            case 0x3e:
            case 0x3f:
                result = false;
                throw new GeneralException("Upload failure - errorCode:" + errorCode);
            case 0x46://user has cancelled on equipment
                result = false;
                throw new GeneralException("User has cancelled on equipment");
            case 0x50:
            case 0x51:
                result = false;
                throw new GeneralException("data passed corrupted size and CRC dont match");
            case 0x5a:
            case 0x5b:
            case 0x5c:
                result = false;
                throw new GeneralException("Upload Successful but uploaded item has problem:" + errorCode);
        }
        return result;
    }

        public boolean wahooControlSetIncline(double incline) throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqSetInclinePercent(incline));
            return wrapErrorResponse(responseValue);
        }

        /**
         * Bytes 3 and 4 of a successful response hold the incline, decoded by
         * WahooProtocol.extractDouble_x100. A false result returns null.
         */
        public Double getWahooControlIncline() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqGetIncline());
            boolean resultSucess = wrapErrorResponse(responseValue);
            Double result = null;
            if (resultSucess) {

                byte[] valueIncline = new byte[2];
                System.arraycopy(responseValue, 3, valueIncline, 0, 2);
                result = WahooProtocol.extractDouble_x100(valueIncline);
            }
            return result;
        }

        /**
         * Bytes 3 and 4 of a successful response hold the resistance, decoded by
         * WahooProtocol.extractInt_x100. A false result returns null.
         */
        public Integer getWahooControlResistance() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqGetResitance());
            boolean resultSucess = wrapErrorResponse(responseValue);
            Integer result = null;
            if (resultSucess) {

                byte[] valueIncline = new byte[2];
                System.arraycopy(responseValue, 3, valueIncline, 0, 2);
                result = WahooProtocol.extractInt_x100(valueIncline);
            }
            return result;
        }

        /**
         * Bytes 3 to 6 of a successful response hold the feature flags, turned into an
         * EquipmentControlFeature. A false result returns null.
         */
        public EquipmentControlFeature getEquipmentFeature() throws FailedToWriteException {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new FailedToWriteException("cannot execute on ui thread");
            }
            byte responseValue[] = writeWahooEquipmentControlCommand(WahooProtocol.buildEqGetSupportedFeatures());
            boolean resultSucess = wrapErrorResponse(responseValue);
            EquipmentControlFeature result = null;
            if (resultSucess) {

                byte[] valueIncline = new byte[4];
                System.arraycopy(responseValue, 3, valueIncline, 0, 4);
                result = WahooProtocol.extractEquipmentControlFeatureModelByBytes(valueIncline);
            }
            return result;
        }

        /**
         * Looks up the service and characteristic again on every call and replaces the field, so
         * the write always goes to the characteristic from the current gatt. The write is made
         * without response and is not waited for. Responses come back as notifications on the same
         * characteristic.
         */
        private boolean writeWahooUserDataCommand(byte[] command) throws FailedToWriteException {
            BluetoothGattService wahooService = gatt.getService(uuidServiceWahooLfopen2);
            if (wahooService != null) {
                characteristicWahooUserDataPoint = wahooService.getCharacteristic(uuidCharacteristicWahooUserDataPoint);
            }
            if (wahooService == null || characteristicWahooUserDataPoint == null) {
                throw new FailedToWriteException("characteristic not found. either not connected to console or command not suppported");
            } else {
                characteristicWahooUserDataPoint.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                if(!writeCharacteristic(gatt, characteristicWahooUserDataPoint, command,false)){
                    throw new FailedToWriteException("failed to write to characteristic. low level problem or server config problem");
                }
                return true;
            }

        }

    /**
     * Same lookup-and-write as writeWahooUserDataCommand, but for the sensor-input characteristic.
     */
    private boolean writeWahooSensorData(byte[] data) throws FailedToWriteException {
        BluetoothGattService wahooService = gatt.getService(uuidServiceWahooLfopen2);
        if (wahooService != null) {
            characteristicWahooSensorMeasurementInput = wahooService.getCharacteristic(uuidCharacteristicWahooSensorMeasurementInput);
        }
        if (wahooService == null || characteristicWahooSensorMeasurementInput == null) {
            throw new FailedToWriteException("characteristic not found. either not connected to console or command not suppported");
        } else {
            characteristicWahooSensorMeasurementInput.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            if(!writeCharacteristic(gatt, characteristicWahooSensorMeasurementInput, data,false)){
                throw new FailedToWriteException("failed to write to characteristic. low level problem or server config problem");
            }
            return true;
        }

    }
        /**
         * Volatile because it is set on the caller's thread and read from GATT callbacks. It stays
         * set after an upload ends, so late events still reach the last callback.
         */
        private volatile WahooProtocol.WahooPresetWriteEventCallback wahooEventCallback = null;

    /**
     * Clears the error flag and installs the callback before writing, so events caused by this
     * write are attributed to it.
     */
    public void writeSensorInputData(SensorInputCommandPacket data, WahooProtocol.WahooPresetWriteEventCallback presetWriteCallback) throws FailedToWriteException {
        writingPresethasError = false;
        wahooEventCallback = presetWriteCallback;
        writeWahooSensorData(data.toByte());
        writeLog("wahooUpload writing begin upload");
    }

    /**
     * lastChunk is the packet that retryUpload resends when a chunk response reports a non-zero
     * status. attemptTime is reset to 3 for each chunk and decreased on each retry.
     */
    private UploadChuckCommandPacket lastChunk;
    private int attemptTime=3;
    /**
     * Runs on the GATT callback thread and writes lastChunk again without waiting for anything.
     */
    private void retryUpload() throws FailedToWriteException {


            writeLog("wahooUpload retry upload lastchunk");
            writeWahooUserDataCommand(lastChunk.toBytes());
            attemptTime--;

    }

        /**
         * Uploads a preset. It sends a begin command and waits for its response, streams the
         * chunks at a fixed pace, sends a finish command carrying the length and CRC, then waits
         * up to 60 s for the processing-finished event. Errors come from result codes in the
         * responses or from the error flag set by upload events.
         */
        public boolean writePresetToWahoo(String preset, WahooProtocol.WahooPresetWriteEventCallback presetWriteCallback) throws FailedToWriteException, InvalidFormat {
            writingPresethasError = false;
            wahooEventCallback = presetWriteCallback;
            byte[] utfbytes;
            try {
                // The Base64 text is decoded with the CRLF flag, turned into a String with the
                // default charset and back into UTF-8 bytes. Those bytes are what the CRC, the
                // chunks and the finish length cover.
                String decodedString = new String(Base64.decode(preset, Base64.CRLF));
                writeLog("preset " + decodedString);
                utfbytes = decodedString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                utfbytes = preset.getBytes();
            }
            // The CRC covers the whole payload, before it is chunked.
            short crc = crc16_compute(utfbytes);

            BeginUploadCommandPacket.UploadItemTypes[] types = new BeginUploadCommandPacket.UploadItemTypes[]{BeginUploadCommandPacket.UploadItemTypes.WORKOUT_PROGRAM};
            BeginUploadCommandPacket beginUploadCommand = new BeginUploadCommandPacket(types);
            CustomLatch latchCountdown = new CustomLatch();
            // The latch is registered under the begin command before the write, so the response
            // handler can release it with the packet and its result.
            this.wahooWriteUserCommandMap.put(WahooProtocol.WAHOO_COMMAND_BEGIN_UPLOAD, latchCountdown);
            writeWahooUserDataCommand(beginUploadCommand.toBytes());

            writeLog("wahooUpload writing begin upload");
            byte[] response;
            try {
                // Waits 500 ms for the response, then pauses a further 1 s before the chunks
                // start. A timeout throws.
                if (latchCountdown.await(500, TimeUnit.MILLISECONDS)) {
                    Thread.sleep(1000);
                } else {
                    writeLog("wahooupload failed to respond quickly");
                    throw new FailedToWriteException("timedout. failed to write beginUpload.ask alex.doe@mail.example to increase the latches");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            response = latchCountdown.value;
            // Throws for result codes 2 to 4. Its return value is not used.
            wrapErrorResponse(response);

            // The flag is set by the upload error event on a callback thread. Checking it here
            // catches errors reported during the begin phase.
            if (this.writingPresethasError) {
                this.writingPresethasError = false;
                throw new FailedToWriteException("Error writing preset");
            } else {
                int chunkIndex = 0;
                int length = utfbytes.length;
                ArrayList<Byte> bufferBytes = new ArrayList<>();
                // UploadChuckCommandPacket.subStract splits the payload into sequenced chunk
                // packets.
                UploadChuckCommandPacket[] chunk = UploadChuckCommandPacket.subStract(utfbytes);
                for (int ctr = 0; ctr < chunk.length; ctr++) {
                    writeLog("wahooUpload chunk:" + ctr + ", completeData:" + ByteArrayHelper.arrayToReadableString(chunk[ctr].getData()));

                    CustomLatch latch = new CustomLatch();
                    // The chunk latch is keyed by sequence number for the response handler.
                    // lastChunk and attemptTime are set before the write, so a retry triggered by
                    // this chunk's response resends this chunk.
                    wahooPresetUploadChunkMap.put((short) chunk[ctr].getSequenceNumber(), latch);
                    this.lastChunk = chunk[ctr];
                    this.attemptTime=3;
                    writeWahooUserDataCommand(chunk[ctr].toBytes());
                    try {
                        // Chunks are paced with a fixed 200 ms sleep; the loop does not wait on
                        // the chunk latch.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    chunkIndex++;
                    bufferBytes.clear();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // The finish packet carries the item types, the total UTF-8 length and the CRC
                // computed above.
                FinishUploadCommandPacket finishUploadCommandPacket = new FinishUploadCommandPacket(types,utfbytes.length,crc);
                CustomLatch finishLatch = new CustomLatch();
                wahooWriteUserCommandMap.put(WahooProtocol.WAHOO_COMMAND_FINISH_UPLOAD, finishLatch);
                writeWahooUserDataCommand(finishUploadCommandPacket.toBytes());
                try {
                    // 500 ms for the finish response; a timeout throws.
                    if (finishLatch.await(500, TimeUnit.MILLISECONDS)) {
                    } else {
                        throw new FailedToWriteException("timed out at finish upload command. contact alex");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                response = finishLatch.value;
                try {
                    wrapErrorResponse(response);

                    // Registered after the finish response has been checked. It is released by the
                    // processing-finished event, and the wait lasts up to 60 s.
                    CustomLatch eventLatch=new CustomLatch();
                    wahooPresetEventLatchMap.put(WahooProtocol.WAHOO_EVENT_UploadProcessingFinished,eventLatch);

                    try {
                        if (eventLatch.await(60000, TimeUnit.MILLISECONDS)) {
                        } else {
                            throw new FailedToWriteException("timed out at finish upload event. contact alex");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }catch (FailedToWriteException e){
                    // Before a finish-stage failure reaches the caller, progress is set to 1 so
                    // that any progress display ends.
                    if(presetWriteCallback!=null){
                        presetWriteCallback.progressEvent(1f);
                    }
                    throw e;
                }

                // Catches errors reported by events during the chunk and finish phases.
                if (this.writingPresethasError) {
                    this.writingPresethasError = false;
                    throw new FailedToWriteException("Error writing preset");
                }

            }

            return true;

        }
    /**
     * Set from GATT callbacks and read by the uploading thread, hence volatile.
     */
    private volatile boolean writingPresethasError = false;

    /**
     * Bitwise CRC-16 with polynomial 0x1021 and initial value 0xFFFF, taking each byte most
     * significant bit first. An empty array leaves 0xFFFF, which the cast returns as -1.
     */
    short crc16_compute(byte[] data){
        int crc = 0xFFFF;
        int polynomial = 0x1021;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                // The polynomial is applied when CRC bit 15 differs from the incoming data bit.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }

        // Keeps the low 16 bits, since the left shifts let bits pile up above bit 15.
        crc &= 0xFFFF;
        return (short) crc;
    }

    /**
     * Shift-register CRC using 32773 as the feedback value. Each bit shifts the register, xoring
     * with 32773 when bit 15 was set, then xors 32773 again when the data bit is set. An empty
     * array returns 0.
     */
    int calculate_crc(byte[] bytes){
        int crc_16 = 0;
        for (int byte_position = 0; byte_position < bytes.length ; byte_position++) {
             for (int bit_position = 128; bit_position != 0 ; bit_position = bit_position >> 1) {
                 if ((32768 & crc_16) != 0){
                     crc_16 = ((crc_16 << 1) ^ 32773);
                 }  else{
                     crc_16 = crc_16 << 1;
                 }
                 if ((bytes[byte_position] & bit_position) != 0){
                     crc_16 = crc_16 ^ 32773;
                 }
             }
        }
        return crc_16;
    }
        /**
         * Sends the user's weight, age, gender and name in one user-data command, without waiting
         * for a response. It always returns true once the write has been accepted.
         */
        public boolean writeWahooUserInfo(int gender, int age, String name, double kgWeight) throws FailedToWriteException {
            byte bits = 0;
            bits = ByteArrayHelper.bitValue(bits,true,0);
            bits = ByteArrayHelper.bitValue(bits,true,1);
            bits = ByteArrayHelper.bitValue(bits,true,2);
            bits = ByteArrayHelper.bitValue(bits,false,3);
            bits = ByteArrayHelper.bitValue(bits,true,4);
            bits = ByteArrayHelper.bitValue(bits,true,5);
            bits = ByteArrayHelper.bitValue(bits,true,6);
            bits = ByteArrayHelper.bitValue(bits,true,7);
            // The weight is sent in tenths of a kilogram as a little-endian short: 72.5 becomes
            // 725, sent as 0xD5, 0x02.
            short shortKg = (short)(kgWeight * 10D);
            byte[] userWeighBytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(shortKg).array();
            byte genderBytes = (byte) gender;
            byte ageBytes = (byte) age;
            byte[] usernameBytes;
            try {
            usernameBytes = name.getBytes("UTF-8");
            }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            usernameBytes=name.getBytes();
            }
            // The checksum is the sum of the signed weight, gender, age and name bytes, kept in a
            // short. Weight bytes 0xD5 (-43) and 0x02, gender 1, age 30 and name "A" (65) give 55,
            // sent as 0x37, 0x00.
            short crc = 0;
            crc += userWeighBytes[0];
            crc += userWeighBytes[1];
            crc += genderBytes;
            crc += ageBytes;
            for(int ctr=0;ctr<usernameBytes.length;ctr++){
                crc+=usernameBytes[ctr];
            }
            byte[] crcBytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(crc).array();

            // Layout: command, flag bits, checksum low, checksum high, weight low, weight high,
            // age, gender, then the name bytes. Age comes before gender in the frame, although
            // gender is the first parameter.
            byte[] finalBytes = new byte[1+1+2+2+1+1+usernameBytes.length];
            finalBytes[0]=(byte) WahooProtocol.WAHOO_COMMMAND_UPDATE_USER_INFO;
            finalBytes[1]=bits;
            finalBytes[2]=crcBytes[0];
            finalBytes[3]=crcBytes[1];
            finalBytes[4]=userWeighBytes[0];
            finalBytes[5]=userWeighBytes[1];
            finalBytes[6]=ageBytes;
            finalBytes[7]=genderBytes;
            System.arraycopy(usernameBytes, 0, finalBytes, 7+1, usernameBytes.length);
            writeWahooUserDataCommand(finalBytes);
            return true;

        }

}
