package com.lf.api;

/** The connected cardio console, as WorkoutManager tells the observers. */
public class CardioEquipmentInfo {
    public int deviceType;
}
