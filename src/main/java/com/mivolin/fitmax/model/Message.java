/*
 * A message with a title, content and creation date read from fastjson.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.util.Date;

public class Message {

    public long rid;
    public String title, content;
    public Date date;

    public Message() {}

    public Message(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * Null JSON leaves fields untouched. rid uses getLongValue, so it is 0 when absent, and the
     * date comes from createdt via Util.getJsonDate.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getLongValue("rid");
            title = json.getString("title");
            content = json.getString("content");
            date = Util.getJsonDate(json, "createdt");
        }
    }
}
