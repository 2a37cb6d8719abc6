/*
 * An image record persisted by Realm, with thumb and photo strings, an ordering number and a tid
 * that getDate treats as seconds since the epoch.
 */
package com.mivolin.fitmax.model;

import io.realm.ImageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

public class Image extends RealmObject implements Serializable, ImageRealmProxyInterface {

    @Ignore
    public int drawable;

    public long tid;

    public long ordering;

    public String thumb, photo;

    /**
     * Multiplies by 1000 to get milliseconds in long arithmetic; for example, tid 1500000000 gives
     * 1500000000000 ms.
     */
    public Date getDate() {
        return new Date(tid * 1000);
    }

    @Override
    public long realmGet$tid() {
        return tid;
    }

    @Override
    public void realmSet$tid(long value) {
        tid = value;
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
}
