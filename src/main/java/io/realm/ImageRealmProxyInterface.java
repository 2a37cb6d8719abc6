/*
 * Declares realmGet$/realmSet$ pairs for an image entry, which links a tid and an ordering to
 * photo and thumb strings.
 */
package io.realm;

public interface ImageRealmProxyInterface {
    public long realmGet$tid();
    public void realmSet$tid(long value);
    public long realmGet$ordering();
    public void realmSet$ordering(long value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
}
