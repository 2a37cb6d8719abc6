/* Stand-in for realm-android's RealmSchema (see DynamicRealm). */
package io.realm;

public abstract class RealmSchema {
    public abstract RealmObjectSchema get(String className);
}
