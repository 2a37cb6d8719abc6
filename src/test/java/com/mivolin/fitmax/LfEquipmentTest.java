package com.mivolin.fitmax;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;

import com.lf.api.DataServiceConnectionListener;
import com.lf.api.ENVIRONMENT;
import com.lf.api.EquipmentObserver;
import com.lf.api.LFopen2Service;
import com.lf.api.LfconnectDataService;
import com.lf.api.Lfopen2BleConnectionState;
import com.lf.api.WorkoutResult;
import com.lf.api.models.EquipmentState;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

import equipment.BleConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J56: the calls LFopen2Service's LfBinder offers a caller, against an LF console, from a background thread. */
public class LfEquipmentTest extends LfTestCase {

    private final BleConsole console = new BleConsole(true, "LF Treadmill 9077", 1, 23, 95, 200);
    private final ConcurrentSkipListSet<EquipmentObserver> observers = new ConcurrentSkipListSet<>((a, b) -> 0);

    /** The SDK started (under its licence rules) and LFopen2Service bound to the console's device and connected. */
    private LFopen2Service.LfBinder connected() {
        boolean[] ready = new boolean[2];
        new LfconnectDataService().initialize(app, "YOUR_LF_CONNECT_API_KEY", ENVIRONMENT.useQA(), new DataServiceConnectionListener() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onError(int errorCode, String description) {
            }
        });
        waitFor("the SDK", () -> ready[0]);
        BluetoothDevice device = inReach(console);
        LFopen2Service.LfBinder[] binder = new LFopen2Service.LfBinder[1];
        app.bindService(new Intent(app, LFopen2Service.class).putExtra("device", device), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = (LFopen2Service.LfBinder) service;
                binder[0].startConnectingToBle(new Lfopen2BleConnectionState() {
                    @Override
                    public void onConnected() {
                        ready[1] = true;
                    }

                    @Override
                    public void onDisconnected() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }, observers);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor("the console", () -> ready[1]);
        return binder[0];
    }

    /** Makes the calls one after another on a background thread; each gives its answer or its error's message. */
    private List<Object> answers(Callable<?>... calls) throws InterruptedException {
        List<Object> answers = new ArrayList<>();
        Thread caller = new Thread(() -> {
            for (Callable<?> call : calls) {
                try {
                    answers.add(call.call());
                } catch (Exception e) {
                    answers.add(e.getMessage());
                }
            }
        });
        caller.start();
        while (caller.isAlive()) {
            idle();
            caller.join(20);
        }
        return answers;
    }

    @Test
    public void controlsReachTheConsole() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        assertEquals(Arrays.asList(true, true, true, true, true, "Out of range", true), answers(
                () -> lfopen2.lfopen2WriteSpeed(8.5), () -> lfopen2.lfopen2WriteIncline(2.5), () -> lfopen2.lfopen2WriteLevel(7),
                () -> lfopen2.lfopen2WriteConsoleTHR(140), () -> lfopen2.lfopen2WriteWatts(150), () -> lfopen2.lfopen2WriteWatts(250),
                () -> lfopen2.lfopen2WriteConsoleMessage("Well done")));
        assertEquals("{speed=8.5, incline=2.5, level=7, target heart rate=140, watts=150, message=Well done}",
                console.settings.toString());

        try {
            lfopen2.lfopen2WriteSpeed(9);
            throw new AssertionError("a call on the main thread");
        } catch (Exception e) {
            assertEquals("cannot execute on ui thread", e.getMessage());
        }
    }

    @Test
    public void userProfileIsWrittenAndReadBack() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        assertEquals(Arrays.asList(true, true, true, true, true, "Alex", 35, 1, "en", true), answers(
                () -> lfopen2.lfopen2WriteDisplayName("Alex"), () -> lfopen2.lfopen2WriteAge(35), () -> lfopen2.lfopen2WriteGender(1),
                () -> lfopen2.lfopen2WriteWeight_x100(7250), () -> lfopen2.lfopen2WritecharacteristicExerciserWriteLanguage("en"),
                lfopen2::lfopen2ReadDisplayName, lfopen2::lfopen2ReadAge, lfopen2::lfopen2ReadGender, lfopen2::lfopen2ReadLanguage,
                () -> lfopen2.lfopen2WritecharacteristicExerciserWriteUnit(1)));
    }

    @Test
    public void presetsAreAddedStartedAndUploaded() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        String program = "{\"segments\":[{\"time\":300,\"speed\":8},{\"time\":600,\"speed\":11}]}";
        assertEquals(Arrays.asList(true, true, true), answers(
                () -> lfopen2.lfopen2WritecharacteristicWriteAddPreset("Hill climb", 3, program),
                () -> lfopen2.lfopen2WriteCharacteristicWriteStartPreset(program, null),
                () -> lfopen2.writePresetToWahoo(Base64.encodeToString(program.getBytes(), Base64.NO_WRAP), null)));
        assertEquals("Hill climb: " + program, console.settings.get("preset 3"));
        assertEquals(program, console.settings.get("started preset"));
        assertEquals(program, console.settings.get("uploaded program"));
    }

    @Test
    public void resultsAndHistoryAreWritten() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        assertEquals(Arrays.asList(true, true, true, true), answers(
                () -> lfopen2.lfopen2WriteReplayableResultSummary(1, "{\"et\":1800,\"c\":300}"),
                () -> lfopen2.lfopen2WriteReplayableResultDetail(1, "[{\"et\":60}]"),
                () -> lfopen2.lfopen2WriteHistorySummary(2, "{\"et\":900}"),
                () -> lfopen2.lfopen2WriteHistoryDetail(2, "Run", "[{\"et\":30}]")));
        assertTrue(console.settings.get("result summary").startsWith("\u0001{\"et\":1800,\"c\":300}"));
        assertTrue(console.settings.get("result summary").endsWith("{\"et\":900}"));
        assertTrue(console.settings.get("result detail").contains("[{\"et\":60}]"));
        assertTrue(console.settings.get("result detail").endsWith("Run[{\"et\":30}]"));
    }

    @Test
    public void readsComeFromTheConsole() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        console.stream(60, 200, 12.0, 120, 15);
        console.stream(120, 400, 12.0, 124, 30);
        console.finish(120, 400, 12.0, 122, 30);
        idle();
        List<Object> answers = answers(lfopen2::lfopen2GetSerial, lfopen2::getLfopen2ModelId, lfopen2::getLfopen2CurrentState,
                lfopen2::lfopen2GetWorkoutSummary, lfopen2::lfopen2GetWorkoutDetails);

        assertEquals(Arrays.asList("9077", 95), answers.subList(0, 2));
        EquipmentState state = (EquipmentState) answers.get(2);
        assertEquals(EquipmentState.STATE_END, (int) state.workoutState);
        assertTrue(state.summaryReady);
        assertEquals("{\"et\":120,\"c\":30,\"d\":{\"v\":0.4,\"u\":1},\"as\":{\"v\":12.0,\"u\":1},\"ahr\":122}", answers.get(3));
        assertEquals("[{\"et\":60,\"d\":200,\"hr\":120},{\"et\":120,\"d\":400,\"hr\":124}]", answers.get(4));
    }

    @Test
    public void unitIsWrittenApartFromTheLanguage() throws Exception {
        LFopen2Service.LfBinder lfopen2 = connected();
        assertEquals(Arrays.asList(true, true, "en"), answers(() -> lfopen2.lfopen2WritecharacteristicExerciserWriteLanguage("en"),
                () -> lfopen2.lfopen2WritecharacteristicExerciserWriteUnit(1), lfopen2::lfopen2ReadLanguage));
    }

    @Test
    public void summaryReadyOnTheConsoleBringsItsResult() throws Exception {
        List<WorkoutResult> results = new CopyOnWriteArrayList<>();
        observers.add((EquipmentObserver) Proxy.newProxyInstance(EquipmentObserver.class.getClassLoader(), new Class<?>[]{EquipmentObserver.class},
                (observer, method, args) -> {
                    if (method.getName().equals("onWorkoutResultReceived")) {
                        results.add((WorkoutResult) args[0]);
                    }
                    return null;
                }));
        connected();
        console.finish(600, 2000, 12.0, 130, 120);
        waitFor("the LFopen2 summary", () -> results.stream().anyMatch(r -> r.getRawResultJsonObject() != null));
        WorkoutResult result = results.stream().filter(r -> r.getRawResultJsonObject() != null).findFirst().get();
        assertEquals(600, result.getElapsedTime(), 0);
        assertEquals(120, result.getCalories(), 0);
    }
}
