/*
 * A map point persisted by Realm, tied to a trackingId and carrying an ordering number. It is
 * created either with all four values or from JSON with only lat and lng, and it converts to a
 * Google Maps LatLng on demand.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import io.realm.LocationRealmProxyInterface;
import io.realm.RealmObject;

import java.io.Serializable;

/**
 * 地点
 */
public class Location extends RealmObject implements Serializable, LocationRealmProxyInterface {

    public long ordering;
    public long trackingId;
    public double lat, lng;

    public Location() {}

    public Location(long trackingId, double lat, double lng, long ordering) {
        this.trackingId = trackingId;
        this.lat = lat;
        this.lng = lng;
        this.ordering = ordering;
    }

    /**
     * latLng and googleLatLng build identical LatLng objects from the stored coordinates, a new
     * one on each call.
     */
    public LatLng latLng() {
        return new LatLng(lat, lng);
    }

    public LatLng googleLatLng() {
        return new LatLng(lat, lng);
    }

    /**
     * Only lat and lng are set from JSON, so trackingId and ordering stay 0.
     */
    public Location(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * There is no null check: json must be non-null and carry numeric lat and lng, because the
     * Double from getDouble is unboxed into a double.
     */
    public void setProperty(JSONObject json) {
        lat = json.getDouble("lat");
        lng = json.getDouble("lng");
    }

    @Override
    public long realmGet$trackingId() {
        return trackingId;
    }

    @Override
    public void realmSet$trackingId(long value) {
        trackingId = value;
    }

    @Override
    public long realmGet$ordering() {
        return ordering;
    }

    @Override
    public void realmSet$ordering(long value) {
        ordering = value;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public void realmSet$lat(double value) {
        lat = value;
    }

    @Override
    public double realmGet$lng() {
        return lng;
    }

    @Override
    public void realmSet$lng(double value) {
        lng = value;
    }
}
