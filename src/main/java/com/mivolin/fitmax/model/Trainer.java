/*
 * Holds a trainer's profile read from a server JSON object, with its type nested as a TrainerType.
 * The JSON constructor runs the no-arg one and then setProperty, which can be called again to
 * overwrite the fields.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Trainer implements Serializable {

    public Integer rid;
    public String fullname, desc, intro, qualification, area, award, interests, philo, photo, thumb;
    public TrainerType type;

    public Trainer() {}

    public Trainer(JSONObject json) {
        this();
        setProperty(json);
    }

    public void setProperty(JSONObject json) {
        // Null input leaves all fields as they were, while a present object resets any absent
        // string key to null.
        if (json != null) {
            rid = json.getInteger("rid");
            fullname = json.getString("fullname");
            desc = json.getString("desc");
            intro = json.getString("intro");
            qualification = json.getString("qualification");
            area = json.getString("area");
            award = json.getString("award");
            interests = json.getString("interests");
            philo = json.getString("philo");
            photo = json.getString("photo");
            thumb = json.getString("thumb");
            JSONObject typeJson = json.getJSONObject("type");
            // Without a "type" object the old type is kept, and a missing rid inside one becomes
            // 0.
            if (typeJson != null) {
                type = new TrainerType();
                type.rid = typeJson.getIntValue("rid");
                type.name = typeJson.getString("name");
            }
        }
    }
}
