/*
 * Holds one ad record copied out of a fastjson object by setProperty, and is Serializable.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Ad implements Serializable {

    public int rid, pos, type;
    public String timg, fimg, link;

    public Ad() {}

    public Ad(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * A null object leaves every field as it was; otherwise rid, pos and type must be present as
     * numbers, because getInteger returns a boxed Integer that is unboxed into the int fields.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            pos = json.getInteger("pos");
            timg = json.getString("timg");
            fimg = json.getString("fimg");
            type = json.getInteger("type");
            link = json.getString("link");
        }
    }
}
