/*
 * Sets up the application: it prepares ZXing display settings, logs the device manufacturer, and
 * makes a Realm configuration at schema version 1 the default. RealmMigrationImpl upgrades stores
 * from version 0 by adding a required int uom field to Member.
 */
package com.mivolin.fitmax;

import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class App extends MultiDexApplication {
    private static final String TAG = App.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        ZXingLibrary.initDisplayOpinion(this);
        android.util.Log.d(TAG, "MANUFACTURER: " + Build.MANUFACTURER);

        Realm.init(this);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new RealmMigrationImpl())
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    class RealmMigrationImpl implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema realmSchema = realm.getSchema();
            // Case 0 is the only upgrade step and has no break. Any other old version passes
            // through unchanged.
            switch ((int) oldVersion) {
                case 0:
                    RealmObjectSchema memberObjSchema = realmSchema.get("Member");
                    memberObjSchema
                            .addField("uom", int.class, FieldAttribute.REQUIRED)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject member) {
                                    // Every existing Member row gets uom 0, so the new required
                                    // field has a value.
                                    member.set("uom", 0);
                                }
                            });
            }
        }
    }
}
