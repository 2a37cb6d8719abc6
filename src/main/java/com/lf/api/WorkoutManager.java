/*
 * Runs as an Android service that follows a console link and passes its events to the registered
 * EquipmentObservers in registration order. Every connect starts from a QR code, which consoleOf
 * checks against the licence flag and parses. From there, either a BLE scan picks the advertising
 * console and binds LFopen2Service, whose callbacks come back through Lfopen2BleConnectionState,
 * or an RFCOMM socket feeds DeviceDriver, whose packets arrive on consoleHandler. Each new connect
 * overwrites equipment, LFOPEN_SERIES_VERSION and the link fields, and stop drops the binder, the
 * binding and the driver. Work from background threads is posted to mainHandler before observers
 * see it.
 */
package com.lf.api;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lf.api.consoleio.BaseIOAdapter;
import com.lf.api.controller.usb.DeviceDriver;
import com.lf.api.controller.usb.DeviceReaderWriter;
import com.lf.api.controller.usb.ProtocolCommand;
import com.lf.api.controller.usb.WorkoutResultData;
import com.lf.api.exceptions.CannotFindBleException;
import com.lf.api.exceptions.EquipmentBluetoothNotEnabledException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.exceptions.PermissionsException;
import com.lf.api.exceptions.PhoneHardwareNotCompatibleException;
import com.lf.api.exceptions.UnsupportedEquipmentException;
import com.lf.api.models.EquipmentInformation;
import com.lf.api.models.User;
import com.lf.api.models.WorkoutStream;
import com.lf.ble.wahoo.WahooFormatStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The SDK's service and facade. LfconnectDataService binds it once the licence rules allow; the app
 * then registers its EquipmentObserver and connects to a console over BLE (LFopen2Service) or
 * Bluetooth classic (DeviceDriver). The console's connection, stream and result reach the
 * observers on the main thread.
 */
public class WorkoutManager extends Service implements Lfopen2BleConnectionState {
    private static final String TAG = "WorkoutManager";

    /**
     * Its presence as a scanned console's first service UUID picks version 2 or 3 instead of 1.
     */
    public static final UUID UUID_WAHOO = LFopen2Service.uuidServiceWahooLfopen2;
    /** The console's serial port service over Bluetooth classic. */
    private static final UUID UUID_SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Milliseconds a BLE scan runs before it gives up and reports CannotFindBleException.
     */
    private static final long SCAN_TIMEOUT = 10000;

    /**
     * Every connect path checks this flag: consoleOf throws InvalidLicenseException when it is
     * false, and the device overload of connectBluetoothLE reports the error to observers instead.
     * volatile makes a write from any thread visible to those checks.
     */
    public static volatile boolean senceValidli = false;
    public static ENVIRONMENT environment;
    /**
     * Set in onCreate, so getInstance returns null until the system has created the service.
     */
    private static WorkoutManager instance;

    /** The LFopen protocol of the connected console: 1 classic or non-Wahoo BLE, 2 Wahoo, 3 LF console over Wahoo. */
    public int LFOPEN_SERIES_VERSION;

    /**
     * Next registration index, used only for an observer's first registration.
     */
    private int registered;
    /**
     * An identity map keys observers by reference, so two distinct observers that are equal()
     * still get separate indexes.
     */
    private final Map<EquipmentObserver, Integer> registrations = Collections.synchronizedMap(new IdentityHashMap<EquipmentObserver, Integer>());
    /**
     * Sorting by registration index makes iteration follow registration order and keeps each
     * observer in the set once. The comparator reads registrations, so an observer must stay in
     * that map for as long as it is in the set.
     */
    private final ConcurrentSkipListSet<EquipmentObserver> observers = new ConcurrentSkipListSet<>(
            (a, b) -> Integer.compare(registrations.get(a), registrations.get(b)));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private User profile;
    /**
     * Filled from LFopen2Service's Wahoo equipment type on a BLE connect. Otherwise it keeps its
     * last value, 0 at first, including for classic consoles and when the lookup fails.
     */
    private int deviceType;
    private LFDiscoverLoginInfo equipment;
    private LFopen2Service.LfBinder lfopen2;
    private ServiceConnection lfopen2Connection;
    private DeviceDriver deviceDriver;
    /**
     * The result file being received from a classic console, replaced whenever a new file name
     * arrives.
     */
    private WorkoutResultData resultFile;

    public class LocalBinder extends Binder {
        public WorkoutManager getService() {
            return WorkoutManager.this;
        }
    }

    public static WorkoutManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but all of them return this same service.
        return new LocalBinder();
    }

    /** True for the service a console advertises: the Wahoo one or LFopen2's own. */
    public static boolean isLFBLE(UUID uuid) {
        return UUID_WAHOO.equals(uuid) || LFopen2Service.uuidServiceNonWahooLfopen2.equals(uuid);
    }

    public void registerObserver(EquipmentObserver observer) {
        // putIfAbsent keeps the first index when an observer registers again, so its position does
        // not change and the set add does nothing.
        registrations.putIfAbsent(observer, registered++);
        observers.add(observer);
    }

    public void unregisterObserver(EquipmentObserver observer) {
        if (registrations.containsKey(observer)) {
            // The observer leaves the set before its index goes. The set's remove runs the
            // comparator, which would unbox a null index and throw if the map entry were removed
            // first.
            observers.remove(observer);
            registrations.remove(observer);
        }
    }

    /** The LF user whose profile goes with the workout; null for none. */
    public void login(User user) {
        profile = user;
    }

    public void logout() {
        profile = null;
    }

    public User getProfile() {
        return profile;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** Finds the console of the QR code (t=c, l=body serial in its BLE name, or a=its address) by a BLE scan and connects to it. */
    public void connectBluetoothLE(String qrResult) throws UnsupportedEquipmentException, PhoneHardwareNotCompatibleException,
            EquipmentBluetoothNotEnabledException, PermissionsException, InvalidLicenseException {
        // The licence and the QR code are checked before Bluetooth is touched, so either failure
        // throws without a scan.
        final LFDiscoverLoginInfo info = consoleOf(qrResult);
        BluetoothAdapter adapter = bluetoothAdapter();
        // The permission error is thrown only when both the fine and the coarse location
        // permissions are denied.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionsException("The location permission is needed to find the equipment");
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new PhoneHardwareNotCompatibleException("Bluetooth LE is not supported");
        }
        // Stored before the scan so that notifyConnected can report its bodySerial once the link
        // holds.
        equipment = info;
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                // Once a device is chosen, later results are ignored. Results with no service
                // UUIDs, or whose first UUID is not an LF service, are skipped; only the first
                // advertised UUID is looked at.
                if (info.bluetoothDevice != null || record == null || record.getServiceUuids() == null
                        || !isLFBLE(record.getServiceUuids().get(0).getUuid())) {
                    return;
                }
                String name = record.getDeviceName();
                // Either match is enough: the BLE name contains bodySerial, or the device address
                // equals the QR code's MAC, ignoring case.
                if (!(info.bodySerial != null && name != null && name.contains(info.bodySerial))
                        && !result.getDevice().getAddress().equalsIgnoreCase(info.bluetoothClassicMac)) {
                    return;
                }
                // The scan stops before connecting. Setting bluetoothDevice also makes the pending
                // timeout do nothing.
                scanner.stopScan(this);
                info.bluetoothDevice = result.getDevice();
                info.bluetoothLEName = name;
                info.leScanPayload = record.getBytes();
                // the rule of the app's nearest-console connect: LF name over the Wahoo service 3, Wahoo 2, else 1
                int version = !UUID_WAHOO.equals(record.getServiceUuids().get(0).getUuid()) ? 1
                        : name != null && name.toLowerCase().contains("lf") ? 3 : 2;
                // For example, the Wahoo service with a name such as "LF-Bike" in any case gives
                // 3, and a non-Wahoo LF service gives 1 whatever the name. Errors go to observers
                // because the scan callback cannot throw.
                try {
                    connectBluetoothLE(info.bluetoothDevice, version);
                } catch (Exception e) {
                    notifyError(e);
                }
            }
        };
        scanner.startScan(callback);
        // Runs on the main thread after SCAN_TIMEOUT. It acts only if no device was chosen by
        // then, stopping the scan and reporting the console as not found.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (info.bluetoothDevice == null) {
                    scanner.stopScan(callback);
                    notifyError(new CannotFindBleException("The equipment " + info.bodySerial + " was not found"));
                }
            }
        }, SCAN_TIMEOUT);
    }

    /** Binds LFopen2Service to the device and lets it connect; its connection callbacks come back here. */
    public void connectBluetoothLE(BluetoothDevice device, int lfopenVersion) throws UnsupportedEquipmentException, PhoneHardwareNotCompatibleException {
        // Only the protocol versions 1, 2 and 3 are accepted.
        if (lfopenVersion < 1 || lfopenVersion > 3) {
            throw new UnsupportedEquipmentException();
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new PhoneHardwareNotCompatibleException("Bluetooth LE is not supported");
        }
        // Unlike consoleOf, a missing licence here is reported through observers, and the method
        // returns without binding.
        if (!senceValidli) {
            notifyError(new InvalidLicenseException(InvalidLicenseException.MSG_INVALIDLICENSE));
            return;
        }
        // Stored before the bind so that notifyConnected reports the version.
        LFOPEN_SERIES_VERSION = lfopenVersion;
        ServiceConnection previous = lfopen2Connection;
        lfopen2Connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Service connection callbacks run on the main thread. Observers first hear
                // onConnection, then LFopen2Service gets this class as its state listener along
                // with the live observer set.
                lfopen2 = (LFopen2Service.LfBinder) service;
                for (EquipmentObserver observer : observers) {
                    observer.onConnection();
                }
                lfopen2.startConnectingToBle(WorkoutManager.this, observers);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped here; observers hear of a lost link through
                // onDisconnected.
                lfopen2 = null;
            }
        };
        // The device travels as the "device" extra, and BIND_AUTO_CREATE starts LFopen2Service if
        // it is not running.
        bindService(new Intent(this, LFopen2Service.class).putExtra("device", device), lfopen2Connection, BIND_AUTO_CREATE);
        if (previous != null) { // the connection of a console connected before is let go once the new one holds the service
            unbindService(previous);
        }
    }

    /** Opens an RFCOMM socket to the QR code's console (a=its address) and reads it with DeviceDriver. */
    public void connectBluetoothClassic(String qrResult) throws UnsupportedEquipmentException, PhoneHardwareNotCompatibleException,
            EquipmentBluetoothNotEnabledException, InvalidLicenseException {
        final LFDiscoverLoginInfo info = consoleOf(qrResult);
        // A classic connect needs the address from the QR code; a code without one is rejected as
        // unsupported.
        if (info.bluetoothClassicMac == null) {
            throw new UnsupportedEquipmentException();
        }
        // Uppercased because getRemoteDevice accepts only upper-case hex addresses.
        final BluetoothDevice device = bluetoothAdapter().getRemoteDevice(info.bluetoothClassicMac.toUpperCase());
        equipment = info;
        info.bluetoothDevice = device;
        LFOPEN_SERIES_VERSION = 1;
        // Observers hear onConnection on the calling thread, before the socket is opened.
        for (EquipmentObserver observer : observers) {
            observer.onConnection();
        }
        // socket.connect blocks, so the whole link setup runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(UUID_SERIAL_PORT);
                    socket.connect();
                    BaseIOAdapter link = new BaseIOAdapter(socket.getInputStream(), socket.getOutputStream(), socket);
                    // DeviceDriver's packets go to consoleHandler, which runs on the main thread.
                    deviceDriver = new DeviceDriver(new DeviceReaderWriter(link), consoleHandler, true);
                    deviceDriver.start();
                    // notifyConnected must run on the main thread, so it is posted. deviceType is
                    // not updated for classic consoles.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyConnected();
                        }
                    });
                } catch (IOException e) {
                    // On failure, a socket that was created is closed, and the error reaches
                    // observers through notifyError's post.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException closing) {
                            // the link is down already
                        }
                    }
                    notifyError(e);
                }
            }
        }.start();
    }

    /**
     * Each step is guarded, so stop can be called with nothing connected. LFopen2Service is
     * stopped before it is unbound, the static DeviceDriver.FORCE_DISCONNECT flag is set, and the
     * driver reference is dropped. equipment and deviceType keep their values.
     */
    public void stop() {
        if (lfopen2 != null) {
            lfopen2.stop();
            lfopen2 = null;
        }
        if (lfopen2Connection != null) {
            unbindService(lfopen2Connection);
            lfopen2Connection = null;
        }
        if (deviceDriver != null) {
            DeviceDriver.FORCE_DISCONNECT = true;
            deviceDriver = null;
        }
    }

    /**
     * Throws InvalidLicenseException when the licence flag is false, and
     * UnsupportedEquipmentException when the parsed code is not a console login code.
     */
    private static LFDiscoverLoginInfo consoleOf(String qrResult) throws UnsupportedEquipmentException, InvalidLicenseException {
        if (!senceValidli) {
            throw new InvalidLicenseException(InvalidLicenseException.MSG_INVALIDLICENSE);
        }
        LFQR qr = LFQR.extractLfcode(qrResult);
        if (!(qr instanceof LFDiscoverLoginInfo)) {
            throw new UnsupportedEquipmentException();
        }
        return (LFDiscoverLoginInfo) qr;
    }

    /**
     * A missing manager or adapter is reported as incompatible hardware; a disabled adapter throws
     * EquipmentBluetoothNotEnabledException.
     */
    private BluetoothAdapter bluetoothAdapter() throws PhoneHardwareNotCompatibleException, EquipmentBluetoothNotEnabledException {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new PhoneHardwareNotCompatibleException("Bluetooth is not supported");
        }
        if (!adapter.isEnabled()) {
            throw new EquipmentBluetoothNotEnabledException();
        }
        return adapter;
    }

    private void notifyConnected() {
        // Must run on the main thread. Every observer gets onConnected, then onEquipmentInfo,
        // built from deviceType and the QR code's bodySerial, which is null when no console was
        // parsed.
        EquipmentInformation information = new EquipmentInformation();
        information.fitnessEquipment = deviceType;
        information.bodySerial = equipment == null ? null : equipment.bodySerial;
        CardioEquipmentInfo cardioInfo = new CardioEquipmentInfo();
        cardioInfo.deviceType = deviceType;
        for (EquipmentObserver observer : observers) {
            observer.onConnected(LFOPEN_SERIES_VERSION, information);
            observer.onEquipmentInfo(cardioInfo);
        }
    }

    /**
     * Can be called from any thread: it logs at once and posts the onError calls to the main
     * thread.
     */
    private void notifyError(final Exception e) {
        Log.e(TAG, "equipment error", e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EquipmentObserver observer : observers) {
                    observer.onError(e);
                }
            }
        });
    }

    // LFopen2Service: the console's services are discovered (on the service's thread)
    @Override
    public void onConnected() {
        try {
            // Runs on LFopen2Service's thread. If the type lookup throws, the failure is only
            // logged and deviceType keeps its previous value.
            deviceType = lfopen2.getWahooEquipmentType();
        } catch (Exception e) {
            Log.w(TAG, "no equipment type: " + e.getMessage());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnected();
            }
        });
    }

    @Override
    public void onDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EquipmentObserver observer : observers) {
                    observer.onDisconnected();
                }
            }
        });
    }

    /** LFopen2Service tells the observers of its errors itself. */
    @Override
    public void onError(Exception e) {
        Log.e(TAG, "BLE error", e);
    }

    /** The classic console's packets, from DeviceDriver's thread: the stream, and the result file (name, then its chunks). */
    private final Handler consoleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Handles DeviceDriver's messages on the main thread, so observers are called
            // directly. Other message codes are ignored.
            if (msg.what == DeviceDriver.MESSAGE_DISCONNECTED) {
                for (EquipmentObserver observer : observers) {
                    observer.onDisconnected();
                }
            } else if (msg.what == DeviceDriver.MESSAGE_DATA) {
                onConsoleCommand((ProtocolCommand) msg.obj);
            }
        }
    };

    private void onConsoleCommand(ProtocolCommand command) {
        // The payload holds one byte per int, as sent by the console.
        int[] data = command.mProtocolMessage;
        switch (command.mProtocolId) {
            case ProtocolCommand.SEND_STREAM_DATA: {
                WahooFormatStream stream = new WahooFormatStream();
                stream.extractValues(toBytes(data));
                WorkoutStream workoutStream = stream.toLfconnectStream();
                if (stream.currentSpeed_x100 != null) { // the format keeps the speed for LFopen 2 only; the classic link sends it too
                    // For example, a currentSpeed_x100 of 1250 becomes 12.5 km/h in both speed
                    // fields.
                    workoutStream.setCurrentSpeedKph(stream.currentSpeed_x100 / 100.0);
                    workoutStream.setCurrentSpeed(stream.currentSpeed_x100 / 100.0);
                }
                for (EquipmentObserver observer : observers) {
                    observer.onStreamReceived(workoutStream);
                }
                break;
            }
            case ProtocolCommand.SEND_RESULTS_FILE_NAME:
                // A new file name starts a fresh transfer and discards any chunks still held.
                resultFile = new WorkoutResultData();
                resultFile.mFileName = new String(toBytes(data));
                // Acknowledged with an empty payload.
                deviceDriver.sendCommand(new ProtocolCommand(ProtocolCommand.SEND_RESULTS_FILE_NAME_ACK, new int[0]));
                break;
            case ProtocolCommand.SEND_RESULTS_FILE_DATA: {
                // Each data packet is laid out as [sequence, total chunk count, payload...].
                int sequence = data[0];
                if (resultFile.chunks == null) {
                    // The array is sized from the first chunk's total and not resized afterwards.
                    resultFile.chunks = new int[data[1]][];
                }
                // The two header ints are dropped and the payload is stored at its sequence, so
                // the arrival order does not matter.
                resultFile.chunks[sequence] = Arrays.copyOfRange(data, 2, data.length);
                resultFile.chunksReceived++;
                deviceDriver.sendCommand(new ProtocolCommand(ProtocolCommand.SEND_RESULTS_FILE_DATA_ACK, new int[]{sequence}));
                // The file is complete when the count reaches the total, and the chunks are joined
                // in sequence order. With a total of 3 and arrivals 0, 2, 1, the third packet
                // triggers the join of 0, 1, 2.
                if (resultFile.chunksReceived == resultFile.chunks.length) {
                    StringBuilder xml = new StringBuilder();
                    for (int[] chunk : resultFile.chunks) {
                        xml.append(new String(toBytes(chunk)));
                    }
                    WorkoutResult result = new WorkoutResult();
                    try {
                        result.setEquipmentResultxml(xml.toString());
                    } catch (Exception e) {
                        // A result that fails to parse is reported as an error, and the break
                        // skips delivery to observers.
                        notifyError(e);
                        break;
                    }
                    for (EquipmentObserver observer : observers) {
                        observer.onWorkoutResultReceived(result);
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps the low 8 bits of each int, so 200 becomes (byte) -56, which is still the bit pattern
     * 0xC8.
     */
    private static byte[] toBytes(int[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }
}
