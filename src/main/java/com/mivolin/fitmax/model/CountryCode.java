/*
 * A country calling-code entry built from a map with "code", "country" and "iso" entries.
 */
package com.mivolin.fitmax.model;

import java.util.Map;

public class CountryCode {

    public String country, code, iso;

    public CountryCode() {}

    /**
     * Every map value must be a String or null, or the cast throws ClassCastException.
     */
    public CountryCode(Map map) {
        code = (String) map.get("code");
        country = (String) map.get("country");
        iso = (String) map.get("iso");
    }

    /**
     * code must parse as a decimal integer, or Integer.valueOf throws. Parsing drops leading
     * zeros, so code "852" with country "Hong Kong SAR" prints "Hong Kong SAR +852".
     */
    @Override
    public String toString() {
        return country + " +" + Integer.valueOf(code);
    }

    public static CountryCode defaultCountryCode() {
        CountryCode cc = new CountryCode();
        cc.code = "852";
        cc.country = "Hong Kong SAR";
        cc.iso = "HK / HKG";
        return cc;
    }
}
