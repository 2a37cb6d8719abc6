/*
 * Builds, once at class load, a fixed lookup from an integer equipment code to a JSON text
 * describing that equipment. Each value is a one-line JSON object with four fields, deviceId,
 * name, url and activityId, and each key equals that entry's deviceId written in hexadecimal, so a
 * code read as a number can be used directly as the key. The values stay unparsed strings, so a
 * caller that needs a field must parse the JSON itself.
 */
package com.lf.api;

import android.util.SparseArray;

import java.util.HashMap;

class LFCODEMAPCARDIO {
    public static HashMap<String,String> map =new HashMap<>();

    /**
     * SparseArray maps int keys to objects without boxing them. get returns null for a code that
     * has no entry, so callers must handle unknown equipment; for example, 0x18 has no entry
     * because the table jumps from 0x17 to 0x29. The array is public, static and mutable, so code
     * anywhere in the package can add or replace entries after class load.
     */
    public static SparseArray<String> cardioMap =new SparseArray<>();
    static {
        // Worked example: key 0x17 is 23 in decimal, which matches the deviceId in this entry's
        // JSON. Every entry below keeps the same key-to-deviceId match.
        cardioMap.put(0x17, "{\"deviceId\":23,\"name\":\"Engage Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/hammerstrength/treadmills/elevationseries/CC-Treadmill-Elevation-95Tachieve-hero.png\",\"activityId\":1}");
        cardioMap.put(0x29, "{\"deviceId\":41,\"name\":\"Integrity Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Treadmills/97T_Treadmill_Hero.png\",\"activityId\":1}");
        // activityId is not unique per entry. Several entries repeat the same value; for example,
        // 0x2a and 0x2f both carry 2. So activityId groups entries, and only the key identifies a
        // single one.
        cardioMap.put(0x2a, "{\"deviceId\":42,\"name\":\"Integrity Bike\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CLSC_Lifecycle_Hero.png\",\"activityId\":2}");
        cardioMap.put(0x2b, "{\"deviceId\":43,\"name\":\"Integrity Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CLSX_CrossTrainer_Hero.png\",\"activityId\":4}");
        cardioMap.put(0x2c, "{\"deviceId\":44,\"name\":\"Integrity Step\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Stair_Climbers/CLSS_Stariclimber_Hero.png\",\"activityId\":13}");
        cardioMap.put(0x2d, "{\"deviceId\":45,\"name\":\"Integrity Summit-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Summit_Trainers/CLSL_SummitTrainer_Hero.png\",\"activityId\":12}");
        cardioMap.put(0x2e, "{\"deviceId\":46,\"name\":\"Activate Treadmill\",\"url\":\"http://www.vendor.example/commercial/cardio/treadmills/activate-series/activate-series-treadmill.html\",\"activityId\":1}");
        // Entries may share a url: this one reuses the exact url of 0x2a, and 0x3b later reuses
        // the url of 0x3a, so the url cannot identify a single entry.
        cardioMap.put(0x2f, "{\"deviceId\":47,\"name\":\"Activate Bike\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CLSC_Lifecycle_Hero.png\",\"activityId\":2}");
        cardioMap.put(0x30, "{\"deviceId\":48,\"name\":\"Activate Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CC-Elliptical-Activate-hero.png\",\"activityId\":4}");
        cardioMap.put(0x31, "{\"deviceId\":49,\"name\":\"Discover Treadmill Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Treadmills/CC-Treadmill-Elevation-DiscoverSE-hero.png\",\"activityId\":1}");
        cardioMap.put(0x32, "{\"deviceId\":50,\"name\":\"Discover Cross-Trainer Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CC-Elliptical-Elevation-DiscoverSE-hero.png\",\"activityId\":4}");
        cardioMap.put(0x33, "{\"deviceId\":51,\"name\":\"Discover Upright Bike Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CC-Bike-Elevation-DiscoverSE-hero.png\",\"activityId\":2}");
        cardioMap.put(0x34, "{\"deviceId\":52,\"name\":\"Discover Recumbent Bike Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CC-Bike-Elevation-RDiscoverSE-hero.png\",\"activityId\":3}");
        cardioMap.put(0x35, "{\"deviceId\":53,\"name\":\"Discover Treadmill Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Treadmills/CC-Treadmill-Elevation-DiscoverSI-hero.png\",\"activityId\":1}");
        cardioMap.put(0x36, "{\"deviceId\":54,\"name\":\"Discover Cross-Trainer Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CC-Elliptical-Elevation-DiscoverSI-hero.png\",\"activityId\":4}");
        cardioMap.put(0x37, "{\"deviceId\":55,\"name\":\"Discover Upright Bike Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CC-Bike-Elevation-DiscoverSI-hero.png\",\"activityId\":2}");
        cardioMap.put(0x38, "{\"deviceId\":56,\"name\":\"Discover Recumbent Bike Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CC-Bike-Elevation-RDiscoverSI-hero.png\",\"activityId\":3}");
        cardioMap.put(0x39, "{\"deviceId\":57,\"name\":\"Discover Flex Strider Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/FlexStrider/FlexStrider_SE_Silver-hero.png\",\"activityId\":15}");
        cardioMap.put(0x3a, "{\"deviceId\":58,\"name\":\"Discover Flex Strider Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/FlexStrider/FlexStrider_SI_Silver-hero.png\",\"activityId\":15}");
        cardioMap.put(0x3b, "{\"deviceId\":59,\"name\":\"Discover Flex Strider Zeus\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/FlexStrider/FlexStrider_SI_Silver-hero.png\",\"activityId\":15}");
        cardioMap.put(0x3c, "{\"deviceId\":60,\"name\":\"Discover PowerMill Engage\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/PowerMill/PowerMill_SE_Silver-hero.png\",\"activityId\":15}");
        cardioMap.put(0x3d, "{\"deviceId\":61,\"name\":\"Discover PowerMill Inspire\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/PowerMill/PowerMill_SI_Silver-hero.png\",\"activityId\":16}");
        cardioMap.put(0x3e, "{\"deviceId\":62,\"name\":\"Integrity PowerMill\",\"url\":\"http://www.vendor.example/static-assets/image/Integrity_PowerMill-hero.png\",\"activityId\":16}");
        cardioMap.put(0x3f, "{\"deviceId\":63,\"name\":\"Zeus PowerMill\",\"url\":\"http://www.vendor.example/static-assets/image/Elevation-PowerMill-wExplore-Hero-500x500.png\",\"activityId\":16}");
        cardioMap.put(0x40, "{\"deviceId\":64,\"name\":\"Zeus Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/Elevation-Treadmill-wExplore-Hero-500x500.png\",\"activityId\":1}");
        cardioMap.put(0x41, "{\"deviceId\":65,\"name\":\"Zeus Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/Elevation-Elliptical-wExplore-Hero-500x500.png\",\"activityId\":4}");
        cardioMap.put(0x42, "{\"deviceId\":66,\"name\":\"Zeus Upright Bike\",\"url\":\"http://www.vendor.example/static-assets/image/Elevation-Upright-wExplore-Hero-500x500.png\",\"activityId\":2}");
        cardioMap.put(0x43, "{\"deviceId\":67,\"name\":\"Zeus Recumbent Bike\",\"url\":\"http://www.vendor.example/static-assets/image/Elevation-Recumbent-wExplore-Hero-500x500.png\",\"activityId\":3}");
        // From here the keys go above 0xFF: 0x104 is 260. Codes must therefore be handled as full
        // ints; a code cut to one byte would become 0x04, which has no entry.
        cardioMap.put(0x104, "{\"deviceId\":260,\"name\":\"Consumer Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CLSX_CrossTrainer_Hero.png\",\"activityId\":4}");
        cardioMap.put(0x105, "{\"deviceId\":261,\"name\":\"Consumer Recumbent Bike\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Bikes/CC-Bike-Elevation-DiscoverSI-hero.png\",\"activityId\":3}");
        cardioMap.put(0x106, "{\"deviceId\":262,\"name\":\"Consumer Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/hammerstrength/treadmills/elevationseries/CC-Treadmill-Elevation-95Tachieve-hero.png\",\"activityId\":1}");
        // Names are not unique: 0x104, 0x107 and 0x108 carry the same name and url and differ only
        // in key and deviceId, so the name cannot serve as a reverse lookup.
        cardioMap.put(0x107, "{\"deviceId\":263,\"name\":\"Consumer Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CLSX_CrossTrainer_Hero.png\",\"activityId\":4}");
        cardioMap.put(0x108, "{\"deviceId\":264,\"name\":\"Consumer Cross-Trainer\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/Cardio/Elipticals/CLSX_CrossTrainer_Hero.png\",\"activityId\":4}");
        cardioMap.put(0x109, "{\"deviceId\":265,\"name\":\"Consumer Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/hammerstrength/treadmills/elevationseries/CC-Treadmill-Elevation-95Tachieve-hero.png\",\"activityId\":1}");
        // Highest key, 0x10A, which is 266. This block defines 35 distinct codes in all.
        cardioMap.put(0x10A, "{\"deviceId\":266,\"name\":\"Consumer Treadmill\",\"url\":\"http://www.vendor.example/static-assets/image/products/commercial/hammerstrength/treadmills/elevationseries/CC-Treadmill-Elevation-95Tachieve-hero.png\",\"activityId\":1}");

    }
}
