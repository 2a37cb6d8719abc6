package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class Client extends RealmObject implements Serializable {

    public Integer rid;
    public String fullname, email, mobile, countryCode, thumb, photo, gender, note;
    public Date birthday;

    public Client() {}

    public Client(JSONObject json) {
        setProperty(json);
    }

    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            fullname = json.getString("fullname");
            email = json.getString("email");
            countryCode = json.getString("country_code");
            mobile = json.getString("mobile");
            gender = json.getString("gender");
            photo = json.getString("photo");
            thumb = json.getString("thumb");
            birthday = Util.getJsonDate(json, "birthday");
            note = json.getString("note");
        }
    }
}
