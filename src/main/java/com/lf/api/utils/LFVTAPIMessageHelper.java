/*
 * Maps integer error codes to readable message strings. The codes are public int constants in
 * three groups: 0 and 127 for general failures, 200 to 214 for user-account and account-linking
 * failures, and 501 to 515 for workout-history failures. A static initializer fills one shared map
 * when the class loads. getErrorMessage then reads that map. Because getErrorMessage is an
 * instance method, callers need an object of this class even though all the data is static.
 */
package com.lf.api.utils;

import java.util.HashMap;
import java.util.Map;

public class LFVTAPIMessageHelper {

	public static final int ERR_FATAL_ERROR = 0;
	/**
	 * 127 is the catch-all unknown-error code and lies outside both numbered ranges below.
	 */
	public static final int ERR_UNKNOWN_ERROR = 127;

	/**
	 * Codes 200 to 214 cover user lookup, login, registration, profile photo, logout, location and
	 * account linking.
	 */
	public static final int ERR_USER_NOT_FOUND = 200;
	public static final int ERR_USER_INCORRECT_CREDENTIALS = 201;
	public static final int ERR_USER_CANNOT_LOGIN = 202;
	public static final int ERR_EMAIL_ALREADY_EXISTS = 203;
	public static final int ERR_NICKNAME_ALREADY_EXISTS = 204;
	public static final int ERR_USER_CANNOT_BE_CREATED = 205;
	/**
	 * Its message ends in "parameter/s: ", as the one for 212 does, so any text a caller appends
	 * follows directly after the colon.
	 */
	public static final int ERR_MISSING_PARAMETERS = 206;
	public static final int ERR_USER_CANNOT_BE_UPDATED = 207;
	public static final int ERR_PHOTO_CANNOT_BE_RETRIEVED = 208;
	public static final int ERR_PHOTO_CANNOT_BE_SAVED = 209;
	public static final int ERR_USER_CANNOT_BE_LOGGED_OUT = 210;
	public static final int ERR_LOCATION_DOES_NOT_EXIST = 211;
	public static final int ERR_LINK_ACCOUNT_MISSING_PARAMETERS = 212;
	public static final int ERR_LINK_ACCOUNT_TYPE_NOT_FOUND = 213;
	public static final int ERR_LINK_ACCOUNT_WITH_SAME_ID_FOUND = 214;
	//workout history
    public static final int ERR_WEIGHT_CONVERSION = 501;
	public static final int ERR_NAME_REQUIRED	= 502;
	public static final int ERR_DATE_ERROR	= 503;
    public static final int ERR_UNIT_NOT_RECOGNIZED = 504;
	public static final int ERR_UNIT_REQUIRED = 505;
	public static final int ERR_STRENGTH_REQUIRED = 506;
	public static final int ERR_MAX_STRENGTH_SET = 507;
	public static final int ERR_CALORIES_REQUIRED = 508;
	public static final int ERR_DISTANCE_REQUIRED = 509;
	public static final int ERR_TIME_REQUIRED = 510;
	public static final int ERR_DISTANCE_CONVERSION = 511;
	public static final int ERR_FB_POSTING = 512;
	public static final int ERR_STRENGTH_ERR_SET_NUM = 513; // error message, set numbers not sequential
	public static final int ERR_GPS_NEGATIVE = 514; // error message, negative values for distance/time
	public static final int ERR_RESULT_XML_REQUIRED = 515; // error message, result xml required

	/**
	 * The map is static, public and not final, so every instance reads the same entries, and any
	 * code can add or replace messages at run time.
	 */
	public static Map<Integer, String> errorMsgs = new HashMap<Integer, String>();

	static {
		// Runs once at class load, before getErrorMessage can be called; the int keys autobox to
		// Integer to match the map's key type.
		errorMsgs.put(ERR_USER_NOT_FOUND, "User not found.");
		errorMsgs.put(ERR_USER_INCORRECT_CREDENTIALS, "Incorrect credentials.");
		errorMsgs.put(ERR_USER_CANNOT_LOGIN, "User cannot login.");
		errorMsgs.put(ERR_EMAIL_ALREADY_EXISTS, "User with supplied email already exists.");
		errorMsgs.put(ERR_NICKNAME_ALREADY_EXISTS, "User with supplied nickname already exists.");
		errorMsgs.put(ERR_USER_CANNOT_BE_CREATED, "User cannot be created.");
		errorMsgs.put(ERR_MISSING_PARAMETERS, "User cannot be created. Missing parameter/s: ");
		errorMsgs.put(ERR_USER_CANNOT_BE_UPDATED, "User cannot be updated.");
		errorMsgs.put(ERR_PHOTO_CANNOT_BE_RETRIEVED, "User photo cannot be retrieved.");
		errorMsgs.put(ERR_PHOTO_CANNOT_BE_SAVED, "User photo cannot be saved.");
		errorMsgs.put(ERR_USER_CANNOT_BE_LOGGED_OUT, "User cannot be logged out. ");
		errorMsgs.put(ERR_LOCATION_DOES_NOT_EXIST, "Location specified does not exist.");
		errorMsgs.put(ERR_LINK_ACCOUNT_MISSING_PARAMETERS, "Account cannot be linked. Missing parameter/s: ");
		errorMsgs.put(ERR_LINK_ACCOUNT_TYPE_NOT_FOUND, "Account cannot be linked. Type not found");
		errorMsgs.put(ERR_LINK_ACCOUNT_WITH_SAME_ID_FOUND, "Account cannot be linked. Same externalAccountId exists.");

		errorMsgs.put(ERR_UNKNOWN_ERROR, "Unknown Error, Please try after some time.");

		// Workout history errors

        errorMsgs.put(ERR_WEIGHT_CONVERSION, "Weight conversion error.");
		errorMsgs.put(ERR_NAME_REQUIRED, "Need workout name parameter.");
		errorMsgs.put(ERR_DATE_ERROR, "Date is null or wrong format.");
		errorMsgs.put(ERR_UNIT_NOT_RECOGNIZED, "Unit should be I or M.");
		errorMsgs.put(ERR_UNIT_REQUIRED, "Need preferred unit parameter.");
		errorMsgs.put(ERR_STRENGTH_REQUIRED, "Need atleast 1 Strength Sets.");
		// The five-set limit appears only in this text; nothing in this class checks set counts.
		errorMsgs.put(ERR_MAX_STRENGTH_SET, "Reach maximum Strength Sets (max. 5).");
		errorMsgs.put(ERR_CALORIES_REQUIRED, "Need Calories parameter.");
		errorMsgs.put(ERR_DISTANCE_REQUIRED, "Need Distance parameter.");
		errorMsgs.put(ERR_TIME_REQUIRED, "Need Time parameter.");
		errorMsgs.put(ERR_DISTANCE_CONVERSION, "Distance conversion error.");
		errorMsgs.put(ERR_FB_POSTING, "Error in posting the workout to Facebook.");
		errorMsgs.put(ERR_STRENGTH_ERR_SET_NUM, "The set numbers provided are not sequential.");
		errorMsgs.put(ERR_GPS_NEGATIVE, "Total distance or total time must be greater than zero.");
		errorMsgs.put(ERR_RESULT_XML_REQUIRED, "Result XML required.");

		// Every code constant declared above gets exactly one put; a second put for the same key
		// would silently replace the earlier message, and insertion order has no effect on lookup.
		errorMsgs.put(ERR_FATAL_ERROR, "Fatal Error, Please try after some time."); 
	}


	/**
	 * Returns the mapped text, for example getErrorMessage(201) gives "Incorrect credentials.",
	 * and returns null for any unmapped code such as 300.
	 */
	public String getErrorMessage(int errCode) {
		return errorMsgs.get(errCode);
	}

}
