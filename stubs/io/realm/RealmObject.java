/* Stand-in for realm-android's RealmObject (its native core and bytecode transformer are not to be had): the base of the models kept in a Realm. */
package io.realm;

public abstract class RealmObject {
}
