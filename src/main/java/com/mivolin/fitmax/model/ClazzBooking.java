/*
 * A booking record that wraps a nested Schedule and answers every Clazz accessor by delegating to
 * it. setProperty builds the Schedule from the "schedule" sub-object, so the Clazz methods only
 * give real data after a non-null JSON with that key was read.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class ClazzBooking implements Serializable, Clazz {

    public Integer rid;
    public Schedule schedule;
    public String mid, remarks, status;

    public ClazzBooking() {}

    public ClazzBooking(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * Null JSON changes nothing; an absent "schedule" key leaves the field as before, which is
     * null after construction.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            JSONObject j = json.getJSONObject("schedule");
            if (j != null) {
                schedule = new Schedule(j);
            }
            mid = json.getString("mid");
            remarks = json.getString("remarks");
            status = json.getString("status");
        }
    }

    /**
     * While schedule is unset, text accessors fall back to an empty string and date accessors to
     * null, so callers must null-check start and end.
     */
    @Override
    public String name() {
        return schedule == null ? "" : schedule.name();
    }

    @Override
    public Date start() {
        return schedule == null ? null : schedule.start();
    }

    @Override
    public Date end() {
        return schedule == null ? null : schedule.end();
    }

    @Override
    public String trainerName() {
        return schedule == null ? "" : schedule.trainerName();
    }

    @Override
    public String thumb() {
        return schedule == null ? "" : schedule.thumb();
    }
}
