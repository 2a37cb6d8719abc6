/*
 * Declares the callbacks an app implements to follow a console. WorkoutManager calls onConnection,
 * then onConnected followed by onEquipmentInfo, then onStreamReceived, onWorkoutResultReceived,
 * onDisconnected and onError. Two callbacks hand values back to their caller:
 * onSendingWorkoutPreset returns the presets to send, and onSendingReplayableResults returns the
 * replayable results, given maxReplys.
 */
package com.lf.api;

import com.lf.api.models.EquipmentInformation;
import com.lf.api.models.EquipmentState;
import com.lf.api.models.ReplayableResult;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutStream;

import java.util.List;

/**
 * What an app implements to follow the equipment: WorkoutManager and LFopen2Service call it
 * with the console's connection, stream, state and result.
 */
public interface EquipmentObserver {
    void onInit();
    void onConnection();
    void onConnected(int lfOpenVersion, EquipmentInformation equipmentInformation);
    List<WorkoutPreset> onSendingWorkoutPreset();
    void onWorkoutPresetSent(int lfopenPresetIndex);
    void onWorkoutResultReceived(WorkoutResult workoutresult);
    void onStreamReceived(WorkoutStream workoutstream);
    void onDisconnected();
    void onError(Exception e);
    void onDisplaySettingsRequest();
    void onWorkoutResultStartTransfer(float pct);
    void onAutologinSent();
    void onWorkoutPaused();
    void onWorkoutResume();
    void onEquipmentIdle();
    void onWahooEquipmentType(int equipmentType);
    void onWahooCSafeIDRetrieved(int csafeID);
    void onAck(byte ackCommandID, int ackRC);
    void onLfopen2StateChange(EquipmentState equipmentState);
    void onEquipmentInfo(CardioEquipmentInfo cardioEquipmentInfo);
    List<ReplayableResult> onSendingReplayableResults(int maxReplys);
    void onUserUpdateFromConsole();
}
