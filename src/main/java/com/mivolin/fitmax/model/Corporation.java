/*
 * A corporation record filled from fastjson and exposed as a Row whose text is its name and whose
 * value is its rid.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Corporation implements Serializable, Row<Integer> {

    public Integer rid;
    public String name, logo, top, bottom, poster;
    public int theme;

    public Corporation() {}

    public Corporation(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * There is no null check, so json must not be null. theme uses getIntValue and becomes 0 when
     * absent, while the other fields become null.
     */
    public void setProperty(JSONObject json) {
        rid = json.getInteger("rid");
        logo = json.getString("logo");
        name = json.getString("name");
        top = json.getString("top");
        bottom = json.getString("bottom");
        poster = json.getString("poster");
        theme = json.getIntValue("theme");
    }

    @Override
    public String rowText() {
        return name;
    }

    @Override
    public Integer rowValue() {
        return rid;
    }
}
