/*
 * A PT class session filled from fastjson, with nested Trainer and Client objects built from their
 * sub-objects. It implements Clazz by returning its own name and dates and taking the trainer name
 * and thumbnail from the nested Trainer.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * PT Class
 */
public class PTClazz implements Serializable, Clazz {

    public Integer rid, alert;
    public Date start, end;
    public String name, note, level, type, location, status;
    public Trainer trainer;
    public Client client;

    public PTClazz() {}

    public PTClazz(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * Null JSON changes nothing. trainer and client are only replaced when their keys hold
     * objects, and alert stays null when absent, since getInteger returns a boxed value.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            name = json.getString("name");
            note = json.getString("note");
            level = json.getString("level");
            type = json.getString("type");
            location = json.getString("location");
            start = Util.getJsonDate(json, "start");
            end = Util.getJsonDate(json, "end");

            JSONObject j = json.getJSONObject("trainer");
            if (j != null) {
                trainer = new Trainer(j);
            }

            j = json.getJSONObject("client");
            if (j != null) {
                client = new Client(j);
            }

            alert = json.getInteger("alert");
            status = json.getString("status");
        }
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Date start() {
        return start;
    }

    @Override
    public Date end() {
        return end;
    }

    /**
     * Without a trainer, this and thumb return an empty string rather than null, matching the
     * Clazz fallbacks in ClazzBooking and Schedule.
     */
    @Override
    public String trainerName() {
        return trainer == null ? "" : trainer.fullname;
    }

    @Override
    public String thumb() {
        return trainer == null ? "" : trainer.thumb;
    }
}
