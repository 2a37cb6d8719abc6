/*
 * A workout record that lives both in Realm and in server JSON. setProperty fills it from a
 * workout_list entry, while the tracking screens fill it through the realmSet$ methods. The Desc
 * methods turn the stored metres, m/s and seconds into display strings. The distance and speed
 * formats use Locale.US, so the decimal mark is a dot whatever the device language.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import io.realm.RealmObject;
import io.realm.TrackingRealmProxyInterface;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * A workout: start and end in epoch seconds, duration in seconds, distance in metres and speed in m/s.
 */
public class Tracking extends RealmObject implements Serializable, TrackingRealmProxyInterface {

    public long id, start, end, duration;
    public String act, note, name;
    public double distance, speed;
    public int score, calorie;
    @Ignore
    public double pace;
    @Ignore
    public String shareLink;

    /**
     * Realm needs a public no-argument constructor.
     */
    public Tracking() {}

    /** A saved workout as workout_list gives it; its rid is the id. */
    public Tracking(JSONObject json) {
        setProperty(json);
    }

    /**
     * A null json leaves every field as it was. Missing numeric keys read as 0 and missing strings
     * as null. A start or end that gives no date becomes 0; otherwise the date's milliseconds are
     * divided by 1000 to keep epoch seconds.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            id = json.getLongValue("rid");
            act = json.getString("act");
            name = json.getString("name");
            note = json.getString("note");
            Date date = Util.getJsonDate(json, "start");
            start = date == null ? 0 : date.getTime() / 1000;
            date = Util.getJsonDate(json, "end");
            end = date == null ? 0 : date.getTime() / 1000;
            duration = json.getLongValue("duration");
            distance = json.getDoubleValue("distance");
            speed = json.getDoubleValue("speed");
            calorie = json.getIntValue("calorie");
            score = json.getIntValue("score");
            pace = json.getDoubleValue("pace");
            shareLink = json.getString("share_link");
        }
    }

    public String getDurationDesc() {
        return Util.getDurationDesc(duration);
    }

    public String getDistanceKmDesc() {
        // Metres to kilometres with two decimals: 5230 m gives "5.23".
        return String.format(Locale.US, "%.2f", distance / 1000);
    }

    public String getDistanceMiDesc() {
        // Converts the kilometre value with Util.km_mi, then formats it with two decimals like the
        // metric version.
        return String.format(Locale.US, "%.2f", Util.km_mi(distance / 1000));
    }

    public String getSpeedKmhDesc() {
        // Multiplying m/s by 3.6 gives km/h: 2.5 m/s shows as "9.0".
        return String.format(Locale.US, "%.1f", speed * 3.6);
    }

    public String getSpeedMphDesc() {
        // Passes the km/h value through Util.km_mi and keeps one decimal.
        return String.format(Locale.US, "%.1f", Util.km_mi(speed * 3.6));
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long value) {
        id = value;
    }

    @Override
    public String realmGet$act() {
        return act;
    }

    @Override
    public void realmSet$act(String value) {
        act = value;
    }

    @Override
    public long realmGet$start() {
        return start;
    }

    @Override
    public void realmSet$start(long value) {
        start = value;
    }

    @Override
    public long realmGet$end() {
        return end;
    }

    @Override
    public void realmSet$end(long value) {
        end = value;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(long value) {
        duration = value;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public void realmSet$distance(double value) {
        distance = value;
    }

    @Override
    public int realmGet$score() {
        return score;
    }

    @Override
    public void realmSet$score(int value) {
        score = value;
    }

    @Override
    public int realmGet$calorie() {
        return calorie;
    }

    @Override
    public void realmSet$calorie(int value) {
        calorie = value;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$note(String value) {
        note = value;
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
    public double realmGet$speed() {
        return speed;
    }

    @Override
    public void realmSet$speed(double value) {
        speed = value;
    }
}
