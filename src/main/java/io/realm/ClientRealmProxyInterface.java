/*
 * Declares a realmGet$ and realmSet$ pair for each client field. Realm's generated proxy classes
 * implement these so that field reads and writes go to stored data.
 */
package io.realm;

import java.util.Date;

public interface ClientRealmProxyInterface {
    /**
     * rid is a boxed Integer, so unlike a primitive field it can hold null.
     */
    public Integer realmGet$rid();
    public void realmSet$rid(Integer value);
    public String realmGet$fullname();
    public void realmSet$fullname(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    public String realmGet$mobile();
    public void realmSet$mobile(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * birthday is stored as a java.util.Date object.
     */
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
}
