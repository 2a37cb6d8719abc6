/*
 * A comment entry whose author details arrive as flat member_* keys and are copied into mid, name
 * and photo.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

    public Integer rid;
    public String mid, name, photo, content;
    public Date date;

    public Comment() {}

    public Comment(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * Null JSON leaves all fields untouched; the timestamp comes from the "createdt" key via
     * Util.getJsonDate.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            date = Util.getJsonDate(json, "createdt");
            content = json.getString("content");
            mid = json.getString("member_id");
            name = json.getString("member_display_name");
            photo = json.getString("member_photo");
        }
    }
}
