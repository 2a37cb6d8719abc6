package com.lf.api.models;

import org.json.JSONObject;

/** One parameter of a preset workout in the console's catalogue, as the catalogue gives it. */
public class PresetWorkoutParam {
    public final JSONObject param;

    public PresetWorkoutParam(JSONObject param) {
        this.param = param;
    }
}
