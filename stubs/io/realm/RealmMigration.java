/* Stand-in for realm-android's RealmMigration: upgrades a stored schema to the configuration's version. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
