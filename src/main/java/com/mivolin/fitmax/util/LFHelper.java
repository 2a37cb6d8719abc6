/*
 * Translates the integer codes that identify a workout's activity or a machine's device type into
 * an equipment family code, then into a display name. The lookups chain: activityMap or
 * deviceTypeMap turns the incoming code into a family code, and lfcodeCardioWorkoutNameMap turns
 * that into a name. For example, device type 262 gives 1005, which gives "T3 TreadMill". All
 * tables are public static and are filled by static blocks that run once, in source order, when
 * the class loads. Each map field must therefore stay declared above the block that fills it.
 */
package com.mivolin.fitmax.util;

import android.util.SparseIntArray;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class LFHelper {
	
	/**
	 * Keyed by family code. HashMap.get returns null for any code with no entry, so an unmapped
	 * family gets no name. The map is public and mutable, and the static block that fills
	 * activityMap also writes one entry here.
	 */
	public static HashMap<Integer, String> lfcodeCardioWorkoutNameMap = new HashMap<>();
	   
	// Map LF csc activity codes and device type to workout name
	public static final int TREADMILL = 1000;
	/**
	 * Family codes run from 1000 to 1017 without gaps. They are the values stored in activityMap
	 * and deviceTypeMap and the keys of the name map. None of them collides with an activity code
	 * (1–18) or a device type (10–268) used below.
	 */
	public static final int RECUMBENT_BIKE = 1002;
	public static final int UPRIGHT_BIKE = 1003;
	public static final int CROSS_TRAINER = 1001;
	public static final int F1_TREADMIL = 1008;
	public static final int T3_TREADMIL = 1005;
	public static final int T5_TREADMIL = 1006;
	public static final int SUMMIT_TRAINER = 1009;
	public static final int STAIR_CLIMBER = 1010;
	public static final int F3_TREADMILL = 1011;
	public static final int CONSUMER_LIFECYCLE = 1004;
	public static final int CONSUMER_CROSSTAINER = 1007;
	public static final int SMART_LIFE_CYCLE = 1016;
	public static final int SMART_CROSS_TRAINER = 1017;
	public static final int FLEX_STRIDER = 1012;
	public static final int POWER_MILL = 1013;
	public static final int ROWER = 1015;
	public static final int ARC_TRAINER = 1014;

	/**
	 * These strings are returned as-is by name lookups, so editing one changes the name reported
	 * for every code that resolves to that family.
	 */
	public static final String EQUIPMENT_FAMILY_F1TREADMILL = "F1 TreadMill";
	public static final String EQUIPMENT_FAMILY_TREADMILL = "TreadMill";
	public static final String EQUIPMENT_FAMILY_T3TREADMILL = "T3 TreadMill";
	public static final String EQUIPMENT_FAMILY_F3TREADMILL = "F3 TreadMill";
	public static final String EQUIPMENT_FAMILY_T5TREADMILL = "T5 TreadMill";
	
	public static final String EQUIPMENT_FAMILY_UPRIKEBIKE = "Upright Bike";
	public static final String EQUIPMENT_FAMILY_RECUMBENT = "Recumbent Bike";
	public static final String EQUIPMENT_FAMILY_SUMMITTRAINER = "Summit Trainer";
	public static final String EQUIPMENT_FAMILY_STAIRCLIMBER = "Stair Climber";
	public static final String EQUIPMENT_FAMILY_CONSUMERXTRAINER = "Consumer Cross Trainer";
	public static final String EQUIPMENT_FAMILY_CONSUMERBIKE = "Consumer Lifecyle";
	public static final String EQUIPMENT_FAMILY_SMARTXTRAINER = "Smart Cross Trainer";
	public static final String EQUIPMENT_FAMILY_XTRAINER = "Cross Trainer";
	public static final String EQUIPMENT_FAMILY_SMARTBIKE = "Smart Lifecycle";
	public static final String EQUIPMENT_FAMILY_FLEXSTRIDER = "Flex Strider";
	public static final String EQUIPMENT_FAMILY_POWERMILL = "PowerMill";
	public static final String EQUIPMENT_FAMILY_ROWER = "Rower";
	public static final String EQUIPMENT_FAMILY_ARCTRAINER = "ARC Trainer";

	static {

        // Gives each of the 18 family codes exactly one name, so every family value that
        // activityMap or deviceTypeMap produces has an entry here.
        lfcodeCardioWorkoutNameMap.put(TREADMILL, EQUIPMENT_FAMILY_TREADMILL);
        lfcodeCardioWorkoutNameMap.put(UPRIGHT_BIKE, EQUIPMENT_FAMILY_UPRIKEBIKE);
        lfcodeCardioWorkoutNameMap.put(RECUMBENT_BIKE, EQUIPMENT_FAMILY_RECUMBENT);
        lfcodeCardioWorkoutNameMap.put(CROSS_TRAINER, EQUIPMENT_FAMILY_XTRAINER);
        lfcodeCardioWorkoutNameMap.put(F1_TREADMIL, EQUIPMENT_FAMILY_F1TREADMILL);
        lfcodeCardioWorkoutNameMap.put(CONSUMER_LIFECYCLE, EQUIPMENT_FAMILY_CONSUMERBIKE);
        lfcodeCardioWorkoutNameMap.put(CONSUMER_CROSSTAINER, EQUIPMENT_FAMILY_CONSUMERXTRAINER);
        lfcodeCardioWorkoutNameMap.put(T3_TREADMIL, EQUIPMENT_FAMILY_T3TREADMILL);
        lfcodeCardioWorkoutNameMap.put(F3_TREADMILL, EQUIPMENT_FAMILY_F3TREADMILL);
        lfcodeCardioWorkoutNameMap.put(SMART_LIFE_CYCLE, EQUIPMENT_FAMILY_SMARTBIKE);
        lfcodeCardioWorkoutNameMap.put(SMART_CROSS_TRAINER, EQUIPMENT_FAMILY_SMARTXTRAINER);
        lfcodeCardioWorkoutNameMap.put(SUMMIT_TRAINER, EQUIPMENT_FAMILY_SUMMITTRAINER);
        lfcodeCardioWorkoutNameMap.put(STAIR_CLIMBER, EQUIPMENT_FAMILY_STAIRCLIMBER);
        lfcodeCardioWorkoutNameMap.put(T5_TREADMIL, EQUIPMENT_FAMILY_T5TREADMILL);
        lfcodeCardioWorkoutNameMap.put(FLEX_STRIDER,EQUIPMENT_FAMILY_FLEXSTRIDER);
        lfcodeCardioWorkoutNameMap.put(POWER_MILL, EQUIPMENT_FAMILY_POWERMILL);
        lfcodeCardioWorkoutNameMap.put(ROWER, EQUIPMENT_FAMILY_ROWER);
        lfcodeCardioWorkoutNameMap.put(ARC_TRAINER, EQUIPMENT_FAMILY_ARCTRAINER);
    }
	
   	   /**
   	    * Device-type codes 83 to 95; each one is a key in deviceTypeMap pointing at the family its
   	    * name matches.
   	    */
   	   public static final int ARC_TRAINER_FALABELLA = 83;
	   public static final int DUPLO_UPRIGHTBIKE_NOMSGCENTER = 84;
	   public static final int DUPLO_RECUMBENTBIKE_NOMSGCENTER = 85;
	   public static final int DUPLO_TREAD_NOMSGCENTER = 86;
	   public static final int DUPLO_FLEXSTRIDER_NOMSGCENTER = 87;
	   public static final int HERCULES_ARCTRAINER_T2 = 88;
	   public static final int SUPERMAN_CROSSTRAINER = 89;
	   public static final int SUPERMAN_UPRIGHTBIKE = 90;
	   public static final int SUPERMAN_RECUMBENTBIKE = 91;
	   public static final int SUPERMAN_FLEXSTRIDER = 92;
	   public static final int SUPERMAN_ARC_TRAINER = 93;
	   public static final int SUPERMAN_TREADMILL = 94;
	   public static final int SUPERMAN_POWERMILL = 95;
	
	/**
	 * Further device-type codes, with values between 10 and 82 and from 260 to 268; deviceTypeMap
	 * below assigns each a family, and 267 and 268 both land on the plain RECUMBENT_BIKE family.
	 */
	public static final int CONSUMER_CROSSTRAINER_DEVICE_TYPE = 260;
	public static final int CONSUMER_LIFECYCLE_DEVICE_TYPE = 261;
	   public static final int CONSUMER_TREADMILL_T3_DEVICE_TYPE = 262;
	   public static final int CONSUMER_TREADMILL_F3_DEVICE_TYPE = 265;
	   public static final int CONSUMER_TREADMILL_T5_DEVICE_TYPE = 266;
	   public static final int CONSUMER_SMART_CROSSTRAINER_DEVICE_TYPE = 263;
	public static final int CONSUMER_SMART_LIFECYCLE_DEVICE_TYPE = 264;
	public static final int CONSUMER_RECUMBENT_DEVICE_TYPE = 267;
	public static final int CONSUMER_SMART_RECUMBENT_DEVICE_TYPE = 268;
	   public static final int CROSSTRAINER_ACHEIVE_DEVICE_TYPE = 24;
	   public static final int CROSSTRAINER_INSPIRE_DEVICE_TYPE = 25;
	   public static final int CROSSTRAINER_ENGAGE_DEVICE_TYPE = 26;
	   public static final int CROSSTRAINER_DISCOVER_ENGAGE_DEVICE_TYPE = 50;
	   public static final int CROSSTRAINER_DISCOVER_INSPIRE_DEVICE_TYPE = 54;
	   public static final int UPRIGHTBIKE_ACHEIVE_DEVICE_TYPE = 27;
	   public static final int UPRIGHTBIKE_INSPIRE_DEVICE_TYPE = 28;
	   public static final int UPRIGHTBIKE_ENGAGE_DEVICE_TYPE = 29;
	   public static final int UPRIGHTBIKE_DISCOVER_ENGAGE_DEVICE_TYPE = 51;
	   public static final int UPRIGHTBIKE_DISCOVER_INSPIRE_DEVICE_TYPE = 55;
	public static final int RECUMBENTBIKE_ACHEIVE_DEVICE_TYPE = 30;
	public static final int RECUMBENTBIKE_INSPIRE_DEVICE_TYPE = 31;
	public static final int RECUMBENTBIKE_ENGAGE_DEVICE_TYPE = 32;
	   public static final int RECUMBENTBIKE_DISCOVER_ENGAGE_DEVICE_TYPE = 52;
	   public static final int RECUMBENTBIKE_DISCOVER_INSPIRE_DEVICE_TYPE = 56;
	   public static final int TREADMILL_ENGAGE_DEVICE_TYPE = 23;
	   public static final int TREADMILL_DISCOVER_ENGAGE_DEVICE_TYPE = 49;
	   public static final int TREADMILL_DISCOVER_INSPIRE_DEVICE_TYPE = 53;
	   public static final int INTEGRITY_TREADMILL_CLASSIC_REFRESH_DEVICE_TYPE = 41;
	   public static final int INTEGRITY_BIKE_CLASSIC_REFRESH_DEVICE_TYPE = 42;
	   public static final int INTEGRITY_CROSSTRAINER_CLASSIC_REFRESH_DEVICE_TYPE = 43;
	   public static final int INTEGRITY_STEP_CLASSIC_REFRESH_DEVICE_TYPE = 44;
	   public static final int INTEGRITY_SUMMITTRAINER_CLASSIC_REFRESH_DEVICE_TYPE = 45;
	public static final int SUMMITTRAINER_LED = 10;
	   public static final int SUMMITTRAINER_INTEGRATED_LCD = 20;
	public static final int HERCULES_FLEXSTRIDER = 81;
	public static final int HERCULES_POWERMILL = 82;
	public static final int DISCOVER_FLEX_STRIDER_ENGAGE = 57;
	   public static final int DISCOVER_FLEX_STRIDER_INTEGRITY = 58;
	/**
	 * These three ACTIVATE codes, 46 to 48, are the only named device types that deviceTypeMap
	 * never receives, so looking them up there returns SparseIntArray's default of 0.
	 */
	public static final int ACTIVATE_TREAD = 46;
	public static final int ACTIVATE_BIKE = 47;
	public static final int ACTIVATE_CROSS = 48;
	public static final int POWER_MILL_DISCOVER_ENGAGE = 60;
	public static final int POWER_MILL_DISCOVER_INSPIRE = 61;
	public static final int POWER_MILL_INTEGRITY = 62;
	   public static final int POWER_MILL_ACHIEVE = 63;
	public static final int ACHIEVE_FLEX_STRIDER = 59;
	public static final int ACHIEVE_CROSS = 65;
	/**
	 * Shares 63 with POWER_MILL_ACHIEVE, and INTEGRITY_POWERMILL below shares 62 with
	 * POWER_MILL_INTEGRITY. Both names of each pair reach the same deviceTypeMap entry and the
	 * same integrity_equipments element.
	 */
	public static final int ACHIEVE_POWERMILLL = 63;
	public static final int INTEGRITY_POWERMILL = 62;
	public static final int ACHIEVE_TREADMILL = 64;
	public static final int ACHIEVE_upright = 66;
	public static final int ACHIEVE_RECUMBENT = 67;
	/**
	 * Declared as byte, unlike its neighbours. The value 68 fits, and it widens to int wherever it
	 * is passed as a map key, so lookups behave the same.
	 */
	public static final byte MODEL_95Te_DISCOVER_2 = 68;
	public static final int MODEL_95Xe_DISCOVER_2 = 69;
	public static final int MODEL_95Ce_DISCOVER_2 = 70;
	public static final int MODEL_95Re_DISCOVER_2 = 71;
	public static final int MODEL_95Fe_DISCOVER_2 = 72;
	public static final int MODEL_95Pe_DISCOVER_2 = 73;
	public static final int HERCULES_FIXEDSTRIDEBASE_CROSSTRAINER = 74;
	   public static final int HERCULES_ADJUSTABLESTRIDEBASE_CROSSTRAINER = 75;
	   public static final int HERCULES_SIDEENTRYBASE_CROSSTRAINER = 76;
	   public static final int HERCULES_UPRIGHTBIKE_BASE = 77;
	   public static final int HERCULES_RECUMBENTBIKE_BASE = 78;
	   public static final int HERCULES_SIMPLEBASE_TREADMILL = 79;
	   public static final int HERCULES_FEATUREDBASE_TREADMILL = 80;
	
	private static final String KEY_MAX_END_DATE_RESULT = "KEY_END_DATE_RESULT";
	private static final String KEY_MIN_START_DATE_RESULT = "KEY_START_DATE_RESULT";

	/**
	 * Ten device types in ascending order: the five classic-refresh codes 41–45, the three
	 * ACTIVATE codes 46–48, and 62 and 63. Membership has to be tested by scanning the plain int
	 * array.
	 */
	public static final int[] integrity_equipments = { 
			INTEGRITY_TREADMILL_CLASSIC_REFRESH_DEVICE_TYPE, 
			INTEGRITY_BIKE_CLASSIC_REFRESH_DEVICE_TYPE,
			INTEGRITY_CROSSTRAINER_CLASSIC_REFRESH_DEVICE_TYPE,
			INTEGRITY_STEP_CLASSIC_REFRESH_DEVICE_TYPE,
			INTEGRITY_SUMMITTRAINER_CLASSIC_REFRESH_DEVICE_TYPE,
			ACTIVATE_TREAD,
			ACTIVATE_BIKE,
			ACTIVATE_CROSS,
			INTEGRITY_POWERMILL,
			ACHIEVE_POWERMILLL
	};

	/**
	 * Shared formatter for a four-digit year, two-digit month and two-digit day joined by hyphens.
	 * Locale.US keeps the digits and format independent of the device locale.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	// activity code -> equipment family code
	public static SparseIntArray activityMap = new SparseIntArray();

	static {
		// Activity codes 1 to 18 map one-to-one onto the 18 family codes, in the same order as the
		// name map's entries, so activity 8 gives T3_TREADMIL (1005) and then "T3 TreadMill".
		// SparseIntArray.get returns 0 for a missing key, and 0 is no family code, so an unknown
		// activity ends with a null name.
		activityMap.put(1, TREADMILL);
		activityMap.put(2, UPRIGHT_BIKE);
		activityMap.put(3, RECUMBENT_BIKE);
		activityMap.put(4, CROSS_TRAINER);
		activityMap.put(5, F1_TREADMIL);
		activityMap.put(6, CONSUMER_LIFECYCLE);
		activityMap.put(7, CONSUMER_CROSSTAINER);
		activityMap.put(8, T3_TREADMIL);
		activityMap.put(9, F3_TREADMILL);
		activityMap.put(10, SMART_LIFE_CYCLE);
		activityMap.put(11, SMART_CROSS_TRAINER);
		activityMap.put(12, SUMMIT_TRAINER);
		activityMap.put(13, STAIR_CLIMBER);
		activityMap.put(14, T5_TREADMIL);
		activityMap.put(15, FLEX_STRIDER);
		activityMap.put(16, POWER_MILL);
		activityMap.put(17, ROWER);
		activityMap.put(18, ARC_TRAINER);
		// Runs after the first static block, so the name map already exists. Key 44 lies outside
		// the 1000–1017 family range, and no activity or device type maps to it, so only a direct
		// lookup of 44 returns "Row GX".
		lfcodeCardioWorkoutNameMap.put(44, "Row GX");
	}

	// device type -> equipment family code
	public static SparseIntArray deviceTypeMap = new SparseIntArray();

	   static {
	   // Device-type keys share small numbers with activity codes but mean different things. 13 is
	   // STAIR_CLIMBER in both maps, but 16 is CROSS_TRAINER here and POWER_MILL in activityMap,
	   // and 10 is SUMMIT_TRAINER here and SMART_LIFE_CYCLE there. A caller must know which kind
	   // of code it holds before choosing the map.
	   deviceTypeMap.put(16, CROSS_TRAINER);
	   deviceTypeMap.put(HERCULES_ARCTRAINER_T2, ARC_TRAINER);
	   deviceTypeMap.put(DUPLO_FLEXSTRIDER_NOMSGCENTER, FLEX_STRIDER);
	   deviceTypeMap.put(DUPLO_RECUMBENTBIKE_NOMSGCENTER,RECUMBENT_BIKE);
	   deviceTypeMap.put(DUPLO_TREAD_NOMSGCENTER, TREADMILL);
	   deviceTypeMap.put(DUPLO_UPRIGHTBIKE_NOMSGCENTER, UPRIGHT_BIKE);
	   deviceTypeMap.put(SUPERMAN_ARC_TRAINER, ARC_TRAINER);
	   deviceTypeMap.put(SUPERMAN_CROSSTRAINER, CROSS_TRAINER);
	   deviceTypeMap.put(SUPERMAN_FLEXSTRIDER, FLEX_STRIDER);
	   deviceTypeMap.put(SUPERMAN_UPRIGHTBIKE, UPRIGHT_BIKE);
	   deviceTypeMap.put(SUPERMAN_RECUMBENTBIKE, RECUMBENT_BIKE);
	   deviceTypeMap.put(SUPERMAN_TREADMILL, TREADMILL);
	   deviceTypeMap.put(SUPERMAN_POWERMILL, POWER_MILL);
		   deviceTypeMap.put(ARC_TRAINER_FALABELLA, ARC_TRAINER);
		   deviceTypeMap.put(INTEGRITY_CROSSTRAINER_CLASSIC_REFRESH_DEVICE_TYPE, CROSS_TRAINER);
		   deviceTypeMap.put(INTEGRITY_TREADMILL_CLASSIC_REFRESH_DEVICE_TYPE,  TREADMILL);
		   deviceTypeMap.put(INTEGRITY_BIKE_CLASSIC_REFRESH_DEVICE_TYPE,  UPRIGHT_BIKE);
		   deviceTypeMap.put(CROSSTRAINER_ACHEIVE_DEVICE_TYPE,  CROSS_TRAINER);
		   deviceTypeMap.put(HERCULES_POWERMILL, POWER_MILL);
		   deviceTypeMap.put(ACHIEVE_POWERMILLL, POWER_MILL);
		   deviceTypeMap.put(INTEGRITY_POWERMILL, POWER_MILL);
		   deviceTypeMap.put(HERCULES_FLEXSTRIDER, FLEX_STRIDER);
		   deviceTypeMap.put(DISCOVER_FLEX_STRIDER_ENGAGE, FLEX_STRIDER);
		   deviceTypeMap.put(DISCOVER_FLEX_STRIDER_INTEGRITY, FLEX_STRIDER);
		   deviceTypeMap.put(ACHIEVE_FLEX_STRIDER, FLEX_STRIDER);
		   	deviceTypeMap.put(MODEL_95Pe_DISCOVER_2, POWER_MILL);
		    deviceTypeMap.put(MODEL_95Fe_DISCOVER_2, FLEX_STRIDER);
		   	deviceTypeMap.put(POWER_MILL_DISCOVER_INSPIRE, POWER_MILL);
	   deviceTypeMap.put(POWER_MILL_DISCOVER_ENGAGE, POWER_MILL);

	   // Summit trainer variants 10, 20 and 45 all resolve to the single SUMMIT_TRAINER family.
	   deviceTypeMap.put(SUMMITTRAINER_INTEGRATED_LCD, SUMMIT_TRAINER);
		   deviceTypeMap.put(TREADMILL_ENGAGE_DEVICE_TYPE, TREADMILL);
		   deviceTypeMap.put(TREADMILL_DISCOVER_ENGAGE_DEVICE_TYPE, TREADMILL);
		   deviceTypeMap.put(TREADMILL_DISCOVER_INSPIRE_DEVICE_TYPE, TREADMILL);
		   deviceTypeMap.put(ACHIEVE_TREADMILL, TREADMILL);
	   deviceTypeMap.put(CONSUMER_TREADMILL_T3_DEVICE_TYPE, T3_TREADMIL);
		   deviceTypeMap.put(CONSUMER_TREADMILL_F3_DEVICE_TYPE, F3_TREADMILL);
	   // Key 24 was already put above with the same family. SparseIntArray.put replaces the value
	   // of an existing key, so this repeat and the second put of 20 leave the table unchanged. A
	   // repeat with a different family would replace the earlier one, because the later put wins.
	   deviceTypeMap.put(CROSSTRAINER_ACHEIVE_DEVICE_TYPE, CROSS_TRAINER); //24
	   deviceTypeMap.put(CROSSTRAINER_INSPIRE_DEVICE_TYPE, CROSS_TRAINER); //25
	   deviceTypeMap.put(CROSSTRAINER_ENGAGE_DEVICE_TYPE, CROSS_TRAINER); //26
	   deviceTypeMap.put(CROSSTRAINER_DISCOVER_ENGAGE_DEVICE_TYPE, CROSS_TRAINER);
		   deviceTypeMap.put(CROSSTRAINER_DISCOVER_INSPIRE_DEVICE_TYPE, CROSS_TRAINER);
		   // Consumer cross trainers keep their own family codes, 1007 and 1017, instead of
		   // folding into CROSS_TRAINER, so they resolve to distinct names.
		   deviceTypeMap.put(CONSUMER_CROSSTRAINER_DEVICE_TYPE, CONSUMER_CROSSTAINER); //7 in activityMap
		   deviceTypeMap.put(CONSUMER_SMART_CROSSTRAINER_DEVICE_TYPE, SMART_CROSS_TRAINER); //11 in activityMap
		   // upright bike
		   deviceTypeMap.put(UPRIGHTBIKE_ACHEIVE_DEVICE_TYPE, UPRIGHT_BIKE); //27
	   deviceTypeMap.put(UPRIGHTBIKE_INSPIRE_DEVICE_TYPE, UPRIGHT_BIKE); //28
	   deviceTypeMap.put(UPRIGHTBIKE_ENGAGE_DEVICE_TYPE, UPRIGHT_BIKE); //29
	   deviceTypeMap.put(UPRIGHTBIKE_DISCOVER_ENGAGE_DEVICE_TYPE, UPRIGHT_BIKE); //51
		   deviceTypeMap.put(UPRIGHTBIKE_DISCOVER_INSPIRE_DEVICE_TYPE, UPRIGHT_BIKE);
		   deviceTypeMap.put(ACHIEVE_upright, UPRIGHT_BIKE);
	   deviceTypeMap.put(CONSUMER_LIFECYCLE_DEVICE_TYPE, CONSUMER_LIFECYCLE);  //6 in activityMap
	   deviceTypeMap.put(CONSUMER_SMART_LIFECYCLE_DEVICE_TYPE, SMART_LIFE_CYCLE); //10 in activityMap
		   //recumbent bike
		   deviceTypeMap.put(RECUMBENTBIKE_ACHEIVE_DEVICE_TYPE, RECUMBENT_BIKE);
	   deviceTypeMap.put(RECUMBENTBIKE_INSPIRE_DEVICE_TYPE, RECUMBENT_BIKE);
	   deviceTypeMap.put(RECUMBENTBIKE_ENGAGE_DEVICE_TYPE, RECUMBENT_BIKE);
	   deviceTypeMap.put(RECUMBENTBIKE_DISCOVER_ENGAGE_DEVICE_TYPE, RECUMBENT_BIKE);
	   deviceTypeMap.put(RECUMBENTBIKE_DISCOVER_INSPIRE_DEVICE_TYPE, RECUMBENT_BIKE);
	   // Both consumer recumbent types, 267 and 268, fold into the plain RECUMBENT_BIKE family,
	   // unlike the consumer bikes above that keep their own codes.
	   deviceTypeMap.put(CONSUMER_RECUMBENT_DEVICE_TYPE, RECUMBENT_BIKE);
	   deviceTypeMap.put(CONSUMER_SMART_RECUMBENT_DEVICE_TYPE, RECUMBENT_BIKE);
		   deviceTypeMap.put(INTEGRITY_SUMMITTRAINER_CLASSIC_REFRESH_DEVICE_TYPE, SUMMIT_TRAINER);
		   deviceTypeMap.put(SUMMITTRAINER_INTEGRATED_LCD, SUMMIT_TRAINER);
		   deviceTypeMap.put(SUMMITTRAINER_LED, SUMMIT_TRAINER);
		   deviceTypeMap.put(INTEGRITY_STEP_CLASSIC_REFRESH_DEVICE_TYPE, STAIR_CLIMBER);
		   deviceTypeMap.put(13, STAIR_CLIMBER);
		   deviceTypeMap.put(CONSUMER_TREADMILL_T5_DEVICE_TYPE, T5_TREADMIL);
		   deviceTypeMap.put(ACHIEVE_CROSS,CROSS_TRAINER);
		   deviceTypeMap.put(HERCULES_RECUMBENTBIKE_BASE, RECUMBENT_BIKE);
		   deviceTypeMap.put(HERCULES_UPRIGHTBIKE_BASE, UPRIGHT_BIKE);
		   deviceTypeMap.put(HERCULES_SIMPLEBASE_TREADMILL, TREADMILL);
		   deviceTypeMap.put(HERCULES_FEATUREDBASE_TREADMILL, TREADMILL);
		   deviceTypeMap.put(HERCULES_ADJUSTABLESTRIDEBASE_CROSSTRAINER, CROSS_TRAINER);
		   deviceTypeMap.put(HERCULES_FIXEDSTRIDEBASE_CROSSTRAINER, CROSS_TRAINER);
		   deviceTypeMap.put(HERCULES_SIDEENTRYBASE_CROSSTRAINER, CROSS_TRAINER);
		   deviceTypeMap.put(ACHIEVE_RECUMBENT, RECUMBENT_BIKE);
		   // The Discover 2 models 68–73 spread over five families: 68 treadmill, 69 and 70 cross
		   // trainer, 71 recumbent, 72 flex strider and 73 power mill. The last two were put
		   // earlier.
		   deviceTypeMap.put(MODEL_95Re_DISCOVER_2,RECUMBENT_BIKE);
		   deviceTypeMap.put(MODEL_95Ce_DISCOVER_2, CROSS_TRAINER);
		   	deviceTypeMap.put(MODEL_95Te_DISCOVER_2, TREADMILL);
		    deviceTypeMap.put(MODEL_95Xe_DISCOVER_2, CROSS_TRAINER);
	   }
 
}
