package com.mivolin.fitmax.util;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.model.Gender;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Constants {

    /** Filled by LoadingActivity from assets/country_code.plist. */
    public static CountryCode DEFAULT_COUNTRY_CODE;
    /** Section keys ("Hot", "A".."Z") and the CountryCode items under each. */
    public static List<Object> COUNTRY_CODE_DATA;

    /** The server's gender values; each has a reg_gender_&lt;value&gt; string. */
    public static final String[] GENDERS = {"M", "F"};
    public static List<Gender> GENDER_LIST;

    /** Workout activities: 0-2 are outdoor workouts, 3-7 Life Fitness equipment. */
    public static final String[] ACTIVITIES = {"Run", "Walk", "Cycling",
            "Treadmill", "Cross-trainer", "Bike", "Stepper", "Rower"};

    public static final long MINUTE_SECONDS = 60;
    public static final long HOUR_SECONDS = 3600;
    public static final long DAY_HOURS = 24;
    public static final long DAY_SECONDS = 86400;

    /* Request dates, in the pattern family of Util.JSON_DATE_FORMAT. */
    public static final SimpleDateFormat DF_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DF_yyyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    public static final SimpleDateFormat DF_yyyyMMddHHmmss = new SimpleDateFormat(Util.JSON_DATE_FORMAT, Locale.US);
    /* Display dates. */
    public static final SimpleDateFormat DF_ddMMyyyy = new SimpleDateFormat("ddMMyyyy", Locale.US);
    public static final SimpleDateFormat DF_dd_MM_yyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public static final SimpleDateFormat DF_EEE_dd = new SimpleDateFormat("EEE dd", Locale.US);
    public static final SimpleDateFormat DF_HHmm = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat DF_hhmma = new SimpleDateFormat("hh:mma", Locale.US);

    /** Unit of measurement names, indexed by Member.uom. */
    public static final Integer[] UOM_DETAILS = {R.string.metric, R.string.imperial};

    /** The Settings rows, in the order SettingFragment handles their clicks. */
    public static final String[] SETTING_DEFAULT = {"E-mail notifications", "Unit of measurement", "About",
            "Terms & Conditions", "Privacy Policy", "Introduction", "Log out"};

    public static final String[] TRAINER_TYPE_DEFAULT = {"Select type"};
}
