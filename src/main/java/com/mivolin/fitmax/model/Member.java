/*
 * A member profile stored in Realm and filled from fastjson. setProperty maps server keys onto
 * fields, renaming real_name to name and email_notify to receiveEmail, and turns "Y" flags into
 * booleans. The realmGet$/realmSet$ methods required by MemberRealmProxyInterface read and write
 * the same public fields. Realm requires the public no-argument constructor.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import io.realm.MemberRealmProxyInterface;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class Member extends RealmObject implements Serializable, MemberRealmProxyInterface {

    public String id, name, email, countryCode, mobile, gender, thumb, photo;
    /**
     * height and weight are boxed, so an absent value stays null instead of becoming 0.
     */
    public Integer height, weight;
    public Date birthday;
    public boolean receivePush;
    public boolean receiveEmail;
    public int uom;

    public Member() {}

    /**
     * Skips this(), which changes nothing since the no-argument constructor is empty.
     */
    public Member(JSONObject json) {
        setProperty(json);
    }

    /**
     * Null JSON changes nothing. receivePush and receiveEmail are true only when the value equals
     * "Y" ignoring case, so "y" gives true, while null, "N" or any other text gives false. Calling
     * equalsIgnoreCase on the literal keeps a missing key from throwing.
     */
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
            // uom uses getIntValue, so it reads 0 when absent, unlike height and weight, which
            // stay null.
            uom = json.getIntValue("uom");
        }
    }

    /**
     * Each realmGet$/realmSet$ pair below maps directly to the public field of the same name with
     * no conversion; the boolean and int pairs pass the flags and uom through unchanged.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String value) {
        email = value;
    }

    @Override
    public boolean realmGet$receiveEmail() {
        return receiveEmail;
    }

    @Override
    public void realmSet$receiveEmail(boolean value) {
        receiveEmail = value;
    }

    @Override
    public boolean realmGet$receivePush() {
        return receivePush;
    }

    @Override
    public void realmSet$receivePush(boolean value) {
        receivePush = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public void realmSet$gender(String value) {
        gender = value;
    }

    @Override
    public Integer realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$height(Integer value) {
        height = value;
    }

    @Override
    public Integer realmGet$weight() {
        return weight;
    }

    @Override
    public void realmSet$weight(Integer value) {
        weight = value;
    }

    @Override
    public Date realmGet$birthday() {
        return birthday;
    }

    @Override
    public void realmSet$birthday(Date value) {
        birthday = value;
    }

    @Override
    public int realmGet$uom() {
        return uom;
    }

    @Override
    public void realmSet$uom(int value) {
        uom = value;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public void realmSet$photo(String value) {
        photo = value;
    }

    @Override
    public String realmGet$thumb() {
        return thumb;
    }

    @Override
    public void realmSet$thumb(String value) {
        thumb = value;
    }

    @Override
    public String realmGet$countryCode() {
        return countryCode;
    }

    @Override
    public void realmSet$countryCode(String value) {
        countryCode = value;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public void realmSet$mobile(String value) {
        mobile = value;
    }
}
