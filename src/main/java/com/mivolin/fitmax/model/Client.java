/*
 * A Realm-persisted client profile that can also be filled from a fastjson object. setProperty
 * copies each JSON key onto the public fields, turning "country_code" into countryCode and reading
 * birthday through Util.getJsonDate. The realmGet$/realmSet$ pairs required by
 * ClientRealmProxyInterface read and write those same fields. Realm requires the public
 * no-argument constructor.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import io.realm.ClientRealmProxyInterface;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class Client extends RealmObject implements Serializable, ClientRealmProxyInterface {

    public Integer rid;
    public String fullname, email, mobile, countryCode, thumb, photo, gender, note;
    public Date birthday;

    public Client() {}

    /**
     * Skips this(), which changes nothing since the no-argument constructor is empty.
     */
    public Client(JSONObject json) {
        setProperty(json);
    }

    /**
     * Null JSON leaves the object unchanged; otherwise a missing key sets its field to null, since
     * getInteger and getString return null for absent keys.
     */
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

    /**
     * Each realmGet$/realmSet$ pair below maps straight to the public field of the same name, with
     * no conversion or validation.
     */
    @Override
    public Integer realmGet$rid() {
        return rid;
    }

    @Override
    public void realmSet$rid(Integer value) {
        rid = value;
    }

    @Override
    public String realmGet$fullname() {
        return fullname;
    }

    @Override
    public void realmSet$fullname(String value) {
        fullname = value;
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

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String value) {
        email = value;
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
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$note(String value) {
        note = value;
    }
}
