/*
 * Declares accessor pairs for a key/value setting in which both key and value are strings.
 */
package io.realm;

public interface SettingRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
}
