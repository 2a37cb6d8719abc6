/* Stand-in for realm-android's DynamicRealm, the schema-level view a migration works on. The in-memory stand-in never holds data of an older schema version, so no migration is ever handed one. */
package io.realm;

public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
