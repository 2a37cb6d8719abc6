package com.lf.api.models;

import java.io.Serializable;

/** A workout an app offers to the console (GpsReplayPreset is one). */
public class WorkoutPreset implements Serializable {
}
