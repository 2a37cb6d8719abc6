/*
 * Stand-in for a Life Fitness cardio console's Bluetooth LE side, which cannot be had. It offers the
 * GATT services LFopen2Service looks for and answers in the byte formats of the SDK's own code: the
 * Wahoo stream (WahooFormatStream) and summary (WahooWorkoutSummary), the Wahoo control answer
 * FE <op> <result>, the Wahoo upload answers and events (FE 1F/20/21, FD 0E, FD 0C), the LFopen2 command
 * ACK <type> <status>, the chunk framing of ByteArrayHelper.splitDataByMTU, and the reads of serial,
 * model, state (EquipmentState), summary ([checksum][JSON]) and details.
 * A Wahoo console (LFopen 2) offers the Wahoo service only; an LFopen2 console (LFopen 3) adds the
 * LFopen2, exerciser and device information services.
 * It uses only the framework's android.bluetooth classes. A run links it to the app's BluetoothGatt:
 * the gatt discovers services() and delivers its events to link()'s callback, which hands each on to
 * the app's callback and answers the app's writes through it.
 */
package equipment;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleConsole {

    public static final UUID WAHOO_SERVICE = wahoo("ee07");
    private static final UUID MEASUREMENT = wahoo("e01d"), STATE = wahoo("e01e"), TYPE = wahoo("e01f"),
            STATE_NAME = wahoo("e020"), PROGRAM_NAME = wahoo("e01b"), CONTROL = wahoo("e028"),
            USER_DATA = wahoo("e024"), SUMMARY = wahoo("e033"), SENSOR_INPUT = wahoo("e016");
    private static final UUID LFOPEN2_SERVICE = UUID.fromString("fb694b90-f49e-4597-8306-171bba78f846"),
            LF_SUMMARY = lf("52a6"), LF_STATE = lf("51de"), LF_DETAILS = lf("5bc0"), LF_COMMAND = lf("58dc"),
            LF_ACK = lf("5aa8"), RESULT_SUMMARY = lf("6bcf"), RESULT_DETAIL = lf("6bcd"), PRESET_START = lf("69e4"),
            PRESET_ADD = lf("6ab6"), BOOKMARK = lf("5120"), OAUTH = lf("4cf2"), MAX_INCLINE = ce("ef5c"),
            MAX_TIME = ce("eca0"), CONSOLE_UNIT = ce("e85e"), LEVEL = ce("f4e8"), INCLINE = ce("f164"),
            WATTS = ce("f330"), TARGET_HR = ce("fb00"), MESSAGE = ce("fd94");
    private static final UUID EXERCISER_SERVICE = lf("4946"), NAME = lf("5f08"), AGE = lf("5fda"),
            GENDER = lf("6098"), LANGUAGE = lf("65a2"), UNIT = lf("6674"), WEIGHT = lf("6160");
    private static final UUID DEVICE_INFORMATION = sig(0x180a), MODEL = sig(0x2a24), SERIAL = sig(0x2a25);
    private static final UUID CCCD = sig(0x2902);

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ, NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE, WRITE_NR = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    public final String name;
    public final String serial;
    /** What the app set on the console: speed, incline, level, watts, target heart rate, message, presets, uploads, results. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    private final int maxWatts;
    private final int cSafeId;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, ByteArrayOutputStream> chunked = new HashMap<>();
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();
    private final StringBuilder samples = new StringBuilder();
    private byte[][] details = new byte[0][];
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /**
     * @param lfopen2 also the LFopen2 services (an LF console, LFopen 3), else the Wahoo service only
     * @param name its BLE name; its serial, the QR code's l=, is the name's last word
     * @param equipmentType its Wahoo equipment type, cSafeId its CSAFE id, model its LF model id
     */
    public BleConsole(boolean lfopen2, String name, int equipmentType, int cSafeId, int model, int maxWatts) {
        this.name = name;
        this.serial = name.substring(name.lastIndexOf(' ') + 1);
        this.maxWatts = maxWatts;
        this.cSafeId = cSafeId;
        BluetoothGattService wahoo = service(WAHOO_SERVICE);
        add(wahoo, MEASUREMENT, NOTIFY | READ, null);
        add(wahoo, STATE, NOTIFY | READ, new byte[]{1});
        add(wahoo, TYPE, NOTIFY | READ, new byte[]{(byte) equipmentType});
        add(wahoo, STATE_NAME, NOTIFY | READ, "Idle".getBytes());
        add(wahoo, PROGRAM_NAME, NOTIFY | READ, "Manual".getBytes());
        add(wahoo, CONTROL, WRITE_NR | NOTIFY, null);
        add(wahoo, USER_DATA, WRITE_NR | NOTIFY, null);
        add(wahoo, SUMMARY, READ | NOTIFY, null);
        add(wahoo, SENSOR_INPUT, WRITE_NR, null);
        if (!lfopen2) {
            return;
        }
        BluetoothGattService console = service(LFOPEN2_SERVICE);
        add(console, LF_SUMMARY, READ, null);
        add(console, LF_STATE, NOTIFY | READ, state(0, false, 0));
        add(console, LF_ACK, NOTIFY, null);
        add(console, MAX_INCLINE, READ, new byte[]{(byte) 150});
        add(console, MAX_TIME, READ, new byte[]{99});
        add(console, CONSOLE_UNIT, READ, new byte[]{1});
        for (UUID writable : new UUID[]{LF_DETAILS, LF_COMMAND, RESULT_SUMMARY, RESULT_DETAIL, PRESET_START, PRESET_ADD,
                BOOKMARK, OAUTH, LEVEL, INCLINE, WATTS, TARGET_HR, MESSAGE}) {
            add(console, writable, WRITE | (writable == LF_DETAILS ? READ : 0), null);
        }
        BluetoothGattService exerciser = service(EXERCISER_SERVICE);
        for (UUID field : new UUID[]{NAME, AGE, GENDER, LANGUAGE, UNIT, WEIGHT}) {
            add(exerciser, field, READ | WRITE, null);
        }
        BluetoothGattService information = service(DEVICE_INFORMATION);
        add(information, MODEL, READ, Integer.toString(model).getBytes());
        add(information, SERIAL, READ, serial.getBytes());
    }

    /** The GATT services the console offers. */
    public List<BluetoothGattService> services() {
        return services;
    }

    /** Its BLE advertisement: flags, the Wahoo service UUID and its name. */
    public byte[] advertisement() {
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(WAHOO_SERVICE.getLeastSignificantBits()).putLong(WAHOO_SERVICE.getMostSignificantBits());
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer ad = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length);
        ad.put(new byte[]{2, 0x01, 0x06, 17, 0x07}).put(uuid.array()).put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return ad.array();
    }

    /** Links the console to the app's gatt: the returned callback is the one the gatt delivers to. */
    public BluetoothGattCallback link(BluetoothGatt gatt, final BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                app.onCharacteristicWrite(g, characteristic, status);
                written(characteristic.getUuid(), value);
            }
        };
    }

    /** One second of the workout: the Wahoo measurement notification. */
    public void stream(int seconds, int metres, double kmh, int heartRate, int kcal) {
        samples.append(samples.length() == 0 ? "" : ",").append(String.format("{\"et\":%d,\"d\":%d,\"hr\":%d}", seconds, metres, heartRate));
        notifyApp(MEASUREMENT, measurement(seconds, metres, kmh, heartRate, kcal));
    }

    /** The Wahoo measurement bytes: time, heart rate, speed, distance and energy, in one packet. */
    public static byte[] measurement(int seconds, int metres, double kmh, int heartRate, int kcal) {
        return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x73).put((byte) 0x49).put((byte) 0x02).putShort((short) seconds).put((byte) heartRate)
                .putShort((short) Math.round(kmh * 100)).putShort((short) metres).put((byte) (metres >> 16)).putShort((short) kcal).array();
    }

    /** The end of the workout: the summary is ready (Wahoo state 0x80; LFopen2 summary and details, and its state 02 01). */
    public void finish(int seconds, int metres, double averageKmh, int averageHeartRate, int kcal) {
        characteristics.get(SUMMARY).setValue(ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x1407).putShort((short) seconds).putShort((short) metres).put((byte) (metres >> 16))
                .putShort((short) Math.round(averageKmh * 100)).put((byte) averageHeartRate).putShort((short) kcal).array());
        if (characteristics.containsKey(LF_SUMMARY)) {
            byte[] json = String.format("{\"et\":%d,\"c\":%d,\"d\":{\"v\":%s,\"u\":1},\"as\":{\"v\":%s,\"u\":1},\"ahr\":%d}",
                    seconds, kcal, metres / 1000.0, averageKmh, averageHeartRate).getBytes();
            ByteArrayOutputStream summary = new ByteArrayOutputStream();
            summary.write(checksum(json, 0));
            summary.write(json, 0, json.length);
            characteristics.get(LF_SUMMARY).setValue(summary.toByteArray());
            notifyApp(LF_STATE, new byte[]{2, 1});
            characteristics.get(LF_STATE).setValue(state(3, true, json.length));
            byte[] all = ("[" + samples + "]").getBytes();
            int size = 17;
            details = new byte[(all.length + size - 1) / size][];
            for (int i = 0; i < details.length; i++) {
                int from = i * size, to = Math.min(all.length, from + size);
                details[i] = ByteBuffer.allocate(3 + to - from).put((byte) i).put((byte) details.length)
                        .put(checksum(all, from, to)).put(all, from, to - from).array();
            }
        }
        notifyApp(STATE, new byte[]{(byte) 0x80});
    }

    private synchronized void written(UUID uuid, byte[] value) {
        if (uuid.equals(CONTROL)) {
            control(value);
        } else if (uuid.equals(USER_DATA)) {
            userData(value);
        } else if (uuid.equals(LF_DETAILS)) {
            characteristics.get(LF_DETAILS).setValue(details[value[0]]);
        } else if (uuid.equals(PRESET_ADD) || uuid.equals(PRESET_START) || uuid.equals(OAUTH)) {
            byte[] whole = chunk(uuid, value);
            if (whole != null) {
                String preset = presetOf(whole);
                if (uuid.equals(OAUTH)) {
                    settings.put("oauth", new String(whole, StandardCharsets.UTF_8));
                } else {
                    settings.put(uuid.equals(PRESET_ADD) ? "preset " + whole[0] : "started preset", preset);
                }
                ack(uuid.equals(PRESET_ADD) ? 0x09 : uuid.equals(PRESET_START) ? 0x08 : 0x0b, 0);
            }
        } else if (uuid.equals(RESULT_SUMMARY) || uuid.equals(RESULT_DETAIL)) {
            String key = uuid.equals(RESULT_SUMMARY) ? "result summary" : "result detail";
            settings.put(key, (settings.containsKey(key) ? settings.get(key) : "") + new String(value, StandardCharsets.UTF_8));
        } else if (uuid.equals(LEVEL) || uuid.equals(INCLINE) || uuid.equals(WATTS) || uuid.equals(TARGET_HR)) {
            int setting = value[0] & 0xFF;
            boolean inRange = !uuid.equals(WATTS) || setting <= maxWatts;
            if (inRange) {
                settings.put(uuid.equals(LEVEL) ? "level" : uuid.equals(INCLINE) ? "incline" : uuid.equals(WATTS) ? "watts" : "target heart rate",
                        uuid.equals(INCLINE) ? Double.toString(setting / 10.0) : Integer.toString(setting));
            }
            ack(uuid.equals(LEVEL) ? 0x0c : uuid.equals(INCLINE) ? 0x0d : uuid.equals(WATTS) ? 0x0e : 0x10, inRange ? 0 : 2);
        } else if (uuid.equals(MESSAGE)) {
            settings.put("message", new String(value, StandardCharsets.UTF_8));
            ack(0x0f, 0);
        } else if (characteristics.get(uuid).getService().getUuid().equals(EXERCISER_SERVICE)) {
            characteristics.get(uuid).setValue(value);
            int type = uuid.equals(NAME) ? 1 : uuid.equals(AGE) ? 2 : uuid.equals(GENDER) ? 3 : uuid.equals(WEIGHT) ? 4 : uuid.equals(LANGUAGE) ? 5 : 6;
            ack(type, 0);
        }
    }

    /** Wahoo control: set speed (15), incline (17), level (19) or target heart rate (1D); other operations are not supported. */
    private void control(byte[] command) {
        int op = command[0] & 0xFF;
        short x100 = command.length >= 3 ? ByteBuffer.wrap(command, 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() : 0;
        String key = op == 0x15 ? "speed" : op == 0x17 ? "incline" : op == 0x19 ? "level" : op == 0x1d ? "target heart rate" : null;
        if (key != null) {
            settings.put(key, op == 0x1d ? Integer.toString(command[1] & 0xFF) : op == 0x19 ? Integer.toString(x100 / 100) : Double.toString(x100 / 100.0));
        }
        notifyApp(CONTROL, new byte[]{(byte) 0xFE, (byte) op, (byte) (key != null ? 1 : 2)});
    }

    /** Wahoo user data: the supported upload types (its CSAFE id), and a workout program upload (begin, chunks, finish). */
    private void userData(byte[] command) {
        switch (command[0]) {
            case 0x0C:
                notifyApp(USER_DATA, new byte[]{(byte) 0xFE, 0x0C, 1});
                notifyApp(USER_DATA, new byte[]{(byte) 0xFD, 0x0E, 0, 0x02, (byte) cSafeId, (byte) (cSafeId >> 8)});
                break;
            case 0x1F:
                upload.reset();
                notifyApp(USER_DATA, new byte[]{(byte) 0xFE, 0x1F, 1, 0, 0, 0});
                break;
            case 0x20:
                upload.write(command, 2, command.length - 2);
                notifyApp(USER_DATA, new byte[]{(byte) 0xFE, 0x20, 1, command[1], 0});
                break;
            case 0x21:
                ByteBuffer finish = ByteBuffer.wrap(command, 3, 6).order(ByteOrder.LITTLE_ENDIAN);
                boolean whole = finish.getInt() == upload.size() && finish.getShort() == crc16(upload.toByteArray());
                notifyApp(USER_DATA, new byte[]{(byte) 0xFE, 0x21, 1, 0, 0, (byte) (whole ? 0 : 0x50)});
                if (whole) {
                    settings.put("uploaded program", new String(upload.toByteArray(), StandardCharsets.UTF_8));
                }
                final byte[] event = whole ? new byte[]{(byte) 0xFD, 0x0C} : new byte[]{(byte) 0xFD, 0x0B, 0x50};
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                        notifyApp(USER_DATA, event);
                    }
                }.start();
                break;
        }
    }

    /** Collects the chunks [index u16][count u16][checksum][data] of splitDataByMTU; the whole data once the last arrives. */
    private byte[] chunk(UUID uuid, byte[] chunk) {
        ByteBuffer header = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        int index = header.getShort(), count = header.getShort();
        if (index == 0) {
            chunked.put(uuid, new ByteArrayOutputStream());
        }
        chunked.get(uuid).write(chunk, 5, chunk.length - 5);
        return index == count - 1 ? chunked.remove(uuid).toByteArray() : null;
    }

    /** A preset as LFopen2Service writes it: [id][name length][data length u16][name][data]. */
    private static String presetOf(byte[] preset) {
        int nameLength = preset[1];
        String name = new String(preset, 4, nameLength, StandardCharsets.UTF_8).trim();
        return (name.isEmpty() ? "" : name + ": ") + new String(preset, 4 + nameLength, preset.length - 4 - nameLength, StandardCharsets.UTF_8);
    }

    private void ack(int type, int status) {
        notifyApp(LF_ACK, new byte[]{(byte) type, (byte) status});
    }

    private void notifyApp(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The LFopen2 state read: session id (50 bytes), connectivity, state, summary ready, summary size, summary sync status. */
    private static byte[] state(int workoutState, boolean summaryReady, int summarySize) {
        byte[] state = new byte[57];
        state[51] = 1;
        state[52] = (byte) workoutState;
        state[53] = (byte) (summaryReady ? 1 : 0);
        state[54] = (byte) summarySize;
        state[55] = (byte) (summarySize >> 8);
        return state;
    }

    private static byte checksum(byte[] data, int from) {
        return checksum(data, from, data.length);
    }

    private static byte checksum(byte[] data, int from, int to) {
        byte sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return sum;
    }

    /** CRC-16/CCITT (polynomial 1021, start FFFF), as the Wahoo upload's finish command carries it. */
    private static short crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private void add(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        characteristics.put(uuid, characteristic);
    }

    private static UUID wahoo(String id) {
        return UUID.fromString("a026" + id + "-0a7d-4ab3-97fa-f1500f9feb8b");
    }

    private static UUID lf(String id) {
        return UUID.fromString("5da5" + id + "-9cb2-11e5-8994-feff819cdc9f");
    }

    private static UUID ce(String id) {
        return UUID.fromString("ce78" + id + "-9cb6-11e5-8994-feff819cdc9f");
    }

    private static UUID sig(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }
}
