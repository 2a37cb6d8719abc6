/*
 * Keeps key and value pairs in the default Realm. saveSetting updates the row with that key or
 * creates one, and valueOf reads it back, returning def when the key is missing or its value is
 * null. Each call initialises Realm and opens and closes its own instance.
 */
package com.mivolin.fitmax.model;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.SettingRealmProxyInterface;

/**
 * A key and value kept on the device, such as remember_me, mid, session_key, email and
 * &lt;version&gt;_intro_shown.
 */
public class Setting extends RealmObject implements SettingRealmProxyInterface {

    public String key, value;

    public static void saveSetting(Context context, String key, String value) {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Setting setting = realm.where(Setting.class).equalTo("key", key).findFirst();
        if (setting == null) {
            setting = new Setting();
            setting.realmSet$key(key);
            // copyToRealm returns the stored copy; reassigning it makes the value set below land
            // in the database rather than in the unmanaged object.
            setting = realm.copyToRealm(setting);
        }
        setting.realmSet$value(value);
        realm.commitTransaction();
        realm.close();
    }

    public static String valueOf(Context context, String key, String def) {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        Setting setting = realm.where(Setting.class).equalTo("key", key).findFirst();
        // The value is read before realm.close, because a stored object can no longer be read once
        // its instance is closed.
        String value = setting == null || setting.realmGet$value() == null ? def : setting.realmGet$value();
        realm.close();
        return value;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String value) {
        key = value;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
