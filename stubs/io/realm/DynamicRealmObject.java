/* Stand-in for realm-android's DynamicRealmObject (see DynamicRealm). */
package io.realm;

public abstract class DynamicRealmObject {
    public abstract void set(String fieldName, Object value);
}
