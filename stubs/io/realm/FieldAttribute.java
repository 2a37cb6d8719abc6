/* Stand-in for realm-android's FieldAttribute, named by schema migrations. */
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
