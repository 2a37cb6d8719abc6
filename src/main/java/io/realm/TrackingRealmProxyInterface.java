/*
 * Declares realmGet$/realmSet$ pairs for a tracking record, which holds timing, distance, score,
 * calorie and speed values. Realm's generated proxies implement these accessors.
 */
package io.realm;

public interface TrackingRealmProxyInterface {
    /**
     * id is a primitive long, so it can never be null.
     */
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$act();
    public void realmSet$act(String value);
    /**
     * start, end and duration are all longs; nothing here computes duration from start and end.
     */
    public long realmGet$start();
    public void realmSet$start(long value);
    public long realmGet$end();
    public void realmSet$end(long value);
    public long realmGet$duration();
    public void realmSet$duration(long value);
    public double realmGet$distance();
    public void realmSet$distance(double value);
    public int realmGet$score();
    public void realmSet$score(int value);
    public int realmGet$calorie();
    public void realmSet$calorie(int value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public double realmGet$speed();
    public void realmSet$speed(double value);
}
