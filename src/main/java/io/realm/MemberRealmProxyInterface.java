package io.realm;

import java.util.Date;

/**
 * Declares realmGet$/realmSet$ pairs for each member field. Realm's generated proxy classes
 * implement these so that reads and writes go through stored data.
 */
public interface MemberRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * receiveEmail and receivePush are primitive booleans, so they cannot be null.
     */
    public boolean realmGet$receiveEmail();
    public void realmSet$receiveEmail(boolean value);
    public boolean realmGet$receivePush();
    public void realmSet$receivePush(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    /**
     * height and weight are boxed Integers and may be null, whereas uom below is a primitive int
     * and cannot be.
     */
    public Integer realmGet$height();
    public void realmSet$height(Integer value);
    public Integer realmGet$weight();
    public void realmSet$weight(Integer value);
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public int realmGet$uom();
    public void realmSet$uom(int value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    public String realmGet$mobile();
    public void realmSet$mobile(String value);
}
