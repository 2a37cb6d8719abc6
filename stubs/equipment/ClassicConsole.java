/*
 * Stand-in for a Life Fitness console's Bluetooth classic link (LFopen over an RFCOMM socket), which
 * cannot be had. It speaks ProtocolCommand's framing, F1 <length u16> <command> [<sequence> <total>]
 * <payload> <checksum>: it answers GET_MAX_PACKET_SIZE (11) with RETURN_MAX_PACKET_SIZE (12), sends
 * stream packets (13, the Wahoo measurement bytes WorkoutManager parses with WahooFormatStream) and at
 * the end the result file: its name (09), then the XML that WorkoutResult.setEquipmentResultxml reads in
 * long packets (0B), each one after the app's ACK of the one before (0A, 0C).
 * A run links it to the two ends of the app's socket (under Robolectric, ShadowBluetoothSocket's pipes).
 */
package equipment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class ClassicConsole {

    private final int maxPacketSize;
    private final int deviceType;
    private OutputStream toApp;
    private byte[] resultFile;
    /** The commands the app sent, in order. */
    public final List<Integer> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ClassicConsole(int maxPacketSize, int deviceType) {
        this.maxPacketSize = maxPacketSize;
        this.deviceType = deviceType;
    }

    /** Links the console to the app's socket: it reads the app's packets on its own thread and answers them. */
    public void link(final InputStream fromApp, OutputStream toApp) {
        this.toApp = toApp;
        Thread reader = new Thread("ClassicConsole") {
            @Override
            public void run() {
                try {
                    while (true) {
                        int start = fromApp.read();
                        if (start < 0) {
                            return;
                        }
                        int length = (fromApp.read() << 8) | fromApp.read();
                        byte[] rest = new byte[length + 1];
                        for (int n = 0; n < rest.length; ) {
                            n += fromApp.read(rest, n, rest.length - n);
                        }
                        if (start == 0xF1) {
                            answer(rest[0], Arrays.copyOfRange(rest, 1, rest.length - 1));
                        }
                    }
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** One second of the workout. */
    public void stream(int seconds, int metres, double kmh, int heartRate, int kcal) {
        send(0x13, -1, 0, BleConsole.measurement(seconds, metres, kmh, heartRate, kcal));
    }

    /** The end of the workout: the result file's name; its data follows the app's ACK. No heart rate (0) leaves its element empty. */
    public void finish(int seconds, double km, double averageKmh, int averageHeartRate, int kcal) {
        resultFile = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><workout-result><workout-summary>"
                        + "<elapsed-time>%d</elapsed-time><distance units=\"1\">%s</distance><average-speed>%s</average-speed>"
                        + "<average-heart-rate>%s</average-heart-rate><calories>%d</calories></workout-summary>"
                        + "<device-info><device-type>%d</device-type></device-info></workout-result>",
                seconds, km, averageKmh, averageHeartRate > 0 ? Integer.toString(averageHeartRate) : "", kcal, deviceType).getBytes(StandardCharsets.UTF_8);
        send(0x09, -1, 0, "result.xml".getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void answer(int command, byte[] payload) {
        int chunk = maxPacketSize - 7;
        int total = (resultFile == null ? 0 : resultFile.length + chunk - 1) / chunk;
        if (command == 0x11) {
            send(0x12, -1, 0, new byte[]{(byte) (maxPacketSize >> 8), (byte) maxPacketSize});
        } else if (command == 0x0A || command == 0x0C && payload[0] + 1 < total) {
            int sequence = command == 0x0A ? 0 : payload[0] + 1;
            int from = sequence * chunk;
            send(0x0B, sequence, total, Arrays.copyOfRange(resultFile, from, Math.min(resultFile.length, from + chunk)));
        }
        received.add(command);
    }

    /** One packet; a long one (sequence >= 0) carries its sequence number and the packet count. */
    private synchronized void send(int command, int sequence, int total, byte[] payload) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int length = payload.length + 1 + (sequence >= 0 ? 2 : 0);
        packet.write(0xF1);
        packet.write(length >> 8);
        packet.write(length);
        packet.write(command);
        if (sequence >= 0) {
            packet.write(sequence);
            packet.write(total);
        }
        packet.write(payload, 0, payload.length);
        byte[] bytes = packet.toByteArray();
        int sum = 0;
        for (int i = 1; i < bytes.length; i++) {
            sum += bytes[i];
        }
        packet.write(-sum & 0xFF);
        try {
            toApp.write(packet.toByteArray());
            toApp.flush();
        } catch (IOException e) {
            throw new IllegalStateException("the app closed the link", e);
        }
    }
}
