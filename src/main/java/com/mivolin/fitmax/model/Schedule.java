/*
 * One scheduled run of a group class: dates, quota and attendance counts, the nested GClazz and
 * Trainer, and a Clazz view over them. setProperty fills it from fastjson, and isClassFull reads
 * the quota and counts that setProperty set.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * Schedule
 */
public class Schedule implements Serializable, Clazz {

    public Integer rid, quota, booked;
    public Date start, end;
    public GClazz clazz;
    public String cancelDuration, location;
    public ClazzBooking booking;
    public Trainer trainer;
    public int noShow, attended, walkin, canceled;

    public Schedule() {}

    /**
     * quota, and booked when quota is positive, are unboxed, so they must be non-null before this
     * is called. A quota of 0 or less counts as full; otherwise booked plus attended is compared
     * with it. For example, quota 10, booked 7 and attended 3 give 10 >= 10, which is full, while
     * attended 2 gives 9, which is not.
     */
    public boolean isClassFull() {
        return !(quota > 0) || (booked + attended) >= quota;
    }

    public Schedule(JSONObject json) {
        this();
        setProperty(json);
    }

    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            start = Util.getJsonDate(json, "start");
            end = Util.getJsonDate(json, "end");

            JSONObject j = json.getJSONObject("clazz");
            if (j != null) {
                clazz = new GClazz(j);
            }

            cancelDuration = json.getString("cancel_duration");
            quota = json.getInteger("quota");
            booked = json.getInteger("booked");

            j = json.getJSONObject("trainer");
            if (j != null) {
                trainer = new Trainer(j);
            }
            location = json.getString("location");
            // These count keys are camelCase, such as noShow, unlike the snake_case keys above;
            // each count reads 0 when absent.
            noShow = json.getIntValue("noShow");
            attended = json.getIntValue("attended");
            walkin = json.getIntValue("walkin");
            canceled = json.getIntValue("canceled");
        }
    }

    /**
     * name comes from the nested GClazz and is empty when clazz is unset; trainerName and thumb
     * likewise fall back to an empty string without a trainer.
     */
    @Override
    public String name() {
        return clazz == null ? "" : clazz.name;
    }

    @Override
    public Date start() {
        return start;
    }

    @Override
    public Date end() {
        return end;
    }

    @Override
    public String trainerName() {
        return trainer == null ? "" : trainer.fullname;
    }

    @Override
    public String thumb() {
        return trainer == null ? "" : trainer.thumb;
    }
}
