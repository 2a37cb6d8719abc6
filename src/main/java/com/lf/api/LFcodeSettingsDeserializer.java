/*
 * Gson deserializer that returns null unless the JSON object has a label. Otherwise it copies the
 * label and reads height strings from keys "59" through "77" into a list, in key order.
 */
package com.lf.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

class LFcodeSettingsDeserializer implements JsonDeserializer<LFcodeSettings> {
    @Override
    public LFcodeSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LFcodeSettings retLfcodeSettings = null;
        if (json != null) {
            JsonObject job = json.getAsJsonObject();
            if (job != null && job.get("label") != null) {
                retLfcodeSettings = new LFcodeSettings();
                retLfcodeSettings.label = job.get("label").getAsString();
                retLfcodeSettings.heightConfigMap = new ArrayList<>();
                // A missing key throws inside the try and is skipped after its stack trace is
                // printed, so later values shift down: without "60", index 1 holds the value of
                // "61".
                for (int ctr = 59; ctr < 78; ctr++) {
                    try {
                        retLfcodeSettings.heightConfigMap.add(job.get("" + ctr).getAsString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retLfcodeSettings;
    }
}
