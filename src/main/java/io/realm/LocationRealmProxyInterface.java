/*
 * Declares realmGet$/realmSet$ pairs for one location point: a trackingId, an ordering, and lat
 * and lng as doubles.
 */
package io.realm;

public interface LocationRealmProxyInterface {
    public long realmGet$trackingId();
    public void realmSet$trackingId(long value);
    public long realmGet$ordering();
    public void realmSet$ordering(long value);
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
}
