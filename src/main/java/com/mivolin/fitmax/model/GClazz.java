/*
 * A group class definition read from fastjson: descriptive strings, a start and end date, and
 * booking settings.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * Group Class
 */
public class GClazz implements Serializable {

    /**
     * bookLimit holds book_limit_per_day and stays null when the key is missing, so unboxing it
     * needs a null check.
     */
    public Integer rid, bookLimit;
    public Date start, end;
    public String name, desc, level, type, photo, thumb, startTime, endTime;

    public GClazz() {}

    public GClazz(JSONObject json) {
        this();
        setProperty(json);
    }

    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            name = json.getString("name");
            desc = json.getString("desc");
            level = json.getString("level");
            type = json.getString("type");
            photo = json.getString("photo");
            thumb = json.getString("thumb");
            start = Util.getJsonDate(json, "start");
            end = Util.getJsonDate(json, "end");
            // The booking window times stay as raw strings from book_start_time and book_end_time;
            // nothing here parses them.
            startTime = json.getString("book_start_time");
            endTime = json.getString("book_end_time");
            bookLimit = json.getInteger("book_limit_per_day");
        }
    }

}
