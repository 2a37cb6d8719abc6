package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class Member extends RealmObject implements Serializable {

    public String id, name, email, countryCode, mobile, gender, thumb, photo;
    public Integer height, weight;
    public Date birthday;
    public boolean receivePush;
    public boolean receiveEmail;
    public int uom;

    public Member() {}

    public Member(JSONObject json) {
        setProperty(json);
    }

    public void setProperty(JSONObject json) {
        if (json != null) {
            id = json.getString("id");
            name = json.getString("real_name");
            email = json.getString("email");
            countryCode = json.getString("country_code");
            mobile = json.getString("mobile");
            gender = json.getString("gender");
            photo = json.getString("photo");
            thumb = json.getString("thumb");
            birthday = Util.getJsonDate(json, "birthday");
            height = json.getInteger("height");
            weight = json.getInteger("weight");
            receivePush = "Y".equalsIgnoreCase(json.getString("receive_push"));
            receiveEmail = "Y".equalsIgnoreCase(json.getString("email_notify"));
            uom = json.getIntValue("uom");
        }
    }
}
