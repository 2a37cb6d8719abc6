/*
 * Holds one sample of the console's live values as plain fields. Most fields have only a setter,
 * so only elapsed seconds, speed, distance, distance climbed and calories can be read back from
 * it. Being Serializable, a sample can be put in a Bundle or an Intent as is.
 */
package com.lf.api.models;

import java.io.Serializable;

/**
 * The console's live values, about once a second. Speed is in km/h; distance is as the stream
 * gives it (WahooFormatStream: metres / 10, so that / 100 is km).
 */
public class WorkoutStream implements Serializable {
    private int workoutElapseSeconds;
    private int currentHeartRate;
    private int currentLevel;
    private double currentResistance;
    /**
     * WorkoutManager sets this to the same km/h value as currentSpeed for classic consoles, but
     * only currentSpeed has a getter.
     */
    private double currentSpeedKph;
    private double currentSpeed;
    private double currentCadence;
    private double currentSpeedRPM;
    private int accumulatedMoventsCadence;
    /**
     * Following the class comment, a stream value of 1234 means 12 340 m, and 1234 / 100 gives
     * 12.34 km.
     */
    private double accumulatedDistance;
    private double accumulatedDistanceClimbed;
    private int accumulatedCalories;
    private double currentIncline;

    public int getWorkoutElapseSeconds() {
        return workoutElapseSeconds;
    }

    public void setWorkoutElapseSeconds(int workoutElapseSeconds) {
        this.workoutElapseSeconds = workoutElapseSeconds;
    }

    public void setCurrentHeartRate(int currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setCurrentResistance(double currentResistance) {
        this.currentResistance = currentResistance;
    }

    public void setCurrentSpeedKph(double currentSpeedKph) {
        this.currentSpeedKph = currentSpeedKph;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public void setCurrentCadence(double currentCadence) {
        this.currentCadence = currentCadence;
    }

    public void setCurrentSpeedRPM(double currentSpeedRPM) {
        this.currentSpeedRPM = currentSpeedRPM;
    }

    public void setAccumulatedMoventsCadence(int accumulatedMoventsCadence) {
        this.accumulatedMoventsCadence = accumulatedMoventsCadence;
    }

    public double getAccumulatedDistance() {
        return accumulatedDistance;
    }

    public void setAccumulatedDistance(double accumulatedDistance) {
        this.accumulatedDistance = accumulatedDistance;
    }

    public double getAccumulatedDistanceClimbed() {
        return accumulatedDistanceClimbed;
    }

    public void setAccumulatedDistanceClimbed(double accumulatedDistanceClimbed) {
        this.accumulatedDistanceClimbed = accumulatedDistanceClimbed;
    }

    public int getAccumulatedCalories() {
        return accumulatedCalories;
    }

    public void setAccumulatedCalories(int accumulatedCalories) {
        this.accumulatedCalories = accumulatedCalories;
    }

    public void setCurrentIncline(double currentIncline) {
        this.currentIncline = currentIncline;
    }
}
