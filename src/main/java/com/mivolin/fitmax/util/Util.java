/*
 * Gathers static helpers used across the app: reflective lookup of resource ids by name, string
 * and format checks, JSON field parsing, and date, duration and distance conversion. It also
 * covers app directories, keyboard hiding, pressed-state tinting, fragment stacking and dialog
 * display. The helpers keep no state of their own, and getCountryCode reads
 * Constants.COUNTRY_CODE_DATA, which must be loaded first or nothing is found.
 */
package com.mivolin.fitmax.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mivolin.fitmax.R;
import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.FailureDialog;
import com.mivolin.fitmax.widget.SuccessDialog;
import com.mivolin.fitmax.widget.YesNoDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /** The one date format of the server's JSON dates. */
    public static final String JSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A 4x5 ColorMatrix that scales red, green and blue by 0.7 and keeps alpha, darkening a
     * pressed button's background by 30%.
     */
    public static final float[] BUTTON_PRESSED = new float[]{
            0.7f, 0, 0, 0, 0,
            0, 0.7f, 0, 0, 0,
            0, 0, 0.7f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * The identity matrix, restoring the original colors on release.
     */
    public static final float[] BUTTON_RELEASED = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    /**
     * A local part of word characters, dots, plus signs or hyphens, then a domain with at least
     * one dot; checkEmailFormat trims the input before matching.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Reads the static int field of that name from a generated R inner class. Any failure, chiefly
     * no such field, gives -1, which BaseFragment treats as not found.
     */
    private static int resourceId(Class<?> type, String name) {
        try {
            return type.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getId(String name) {
        return resourceId(R.id.class, name);
    }

    public static int getString(String name) {
        return resourceId(R.string.class, name);
    }

    /**
     * isEmpty counts whitespace as content, while stringEmpty below does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean stringEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null and a non-null are not.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean checkEmailFormat(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkPasswordFormat(String password) {
        // Only the length is checked, at least six characters.
        return password != null && password.length() >= 6;
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        // Gives an empty string when the package manager cannot find this app's own package.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLang(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * placeholder shows while loading and error on failure; both are resource ids.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    public static Date getJsonDate(JSONObject json, String key) {
        // A missing key and an empty string both give null, as does any text not in
        // JSON_DATE_FORMAT, which is also logged.
        String value = json.getString(key);
        if (isEmpty(value)) return null;
        try {
            return new SimpleDateFormat(JSON_DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            logD(TAG, "getJsonDate: " + key + "=" + value);
            return null;
        }
    }

    public static List<String> getStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        // An absent array gives an empty list, never null, and each element is converted to a
        // string.
        JSONArray array = json.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) list.add(array.getString(i));
        }
        return list;
    }

    public static String dateString(Date date, String pattern) {
        // A null date gives an empty string rather than an error.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static boolean isPast(Date date) {
        // Compared with the time of the call, and null is never past.
        return date != null && date.before(new Date());
    }

    public static String getDurationDesc(long seconds) {
        // Hours are not wrapped at a day. For 3725 seconds, 3725 / 3600 = 1, 3725 % 3600 = 125 and
        // 125 / 60 = 2, and 3725 % 60 = 5, giving "1:02:05"; 90000 seconds gives "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", seconds / Constants.HOUR_SECONDS,
                seconds % Constants.HOUR_SECONDS / Constants.MINUTE_SECONDS, seconds % Constants.MINUTE_SECONDS);
    }

    public static double km_mi(double km) {
        // One international mile is 1.609344 km, so 10 km gives about 6.21 mi.
        return km / 1.609344;
    }

    public static double mi_km(double mi) {
        return mi * 1.609344;
    }

    public static String readTextFromInputStream(InputStream in) {
        // Lines are joined with a single \n, so line endings become \n and a final newline is
        // dropped. On an IOException the text read so far is returned.
        StringBuilder sb = new StringBuilder();
        // Closing the reader also closes the given stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        } catch (IOException e) {
            logD(TAG, "readTextFromInputStream: " + e);
        }
        return sb.toString();
    }

    private static File directory(File parent, String name) {
        File dir = new File(parent, name);
        // Creates the folder and any missing parents if absent.
        dir.mkdirs();
        return dir;
    }

    /**
     * Temporary photos go under the app cache, which the system may clear, and gallery photos
     * under the app's private files directory.
     */
    public static File getCacheDirectory(Context context) {
        return directory(context.getCacheDir(), "photo");
    }

    public static File getGalleryDirectory(Context context) {
        return directory(context.getFilesDir(), "gallery");
    }

    public static CountryCode getCountryCode(String code) {
        if (Constants.COUNTRY_CODE_DATA != null && code != null) {
            // The list mixes section keys with CountryCode items, so only CountryCode entries are
            // compared, and the first with an equal code wins.
            for (Object item : Constants.COUNTRY_CODE_DATA) {
                if (item instanceof CountryCode && code.equals(((CountryCode) item).code)) {
                    return (CountryCode) item;
                }
            }
        }
        return null;
    }

    public static void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static View.OnTouchListener getHideKeyboardOnTouchListener(final Activity activity) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touched view still handle the event.
                if (activity.getCurrentFocus() != null) hideSoftInput(activity, activity.getCurrentFocus());
                return false;
            }
        };
    }

    public static void setButtonStateChangeListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Views without a background get no tint.
                if (v.getBackground() == null) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));
                }
                // Returning false keeps normal click handling, and setOnTouchListener replaces any
                // touch listener set before.
                return false;
            }
        });
    }

    public static void goNextFragment(FragmentTransaction transaction, BaseFragment fragment) {
        // Using add, not replace, keeps the earlier fragment alive beneath. The back-stack entry
        // lets Back undo the add together with anything else in the same transaction, such as the
        // hide from BaseFragment.goNextFragment.
        transaction.add(R.id.containerViewId, fragment, fragment.tag())
                .addToBackStack(null)
                .commit();
    }

    public static void showDialog(Context context, String msg, String type) {
        showDialog(context, msg, type, null, null);
    }

    public static void showDialog(final Context context, String msg, String type, String title, final DialogInterface.OnClickListener listener) {
        // A one-element array lets the click wrapper, made before the dialog exists, reach the
        // dialog instance it reports.
        final SuccessDialog[] dialog = new SuccessDialog[1];
        View.OnClickListener close = listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper reports the close as a positive-button click on that dialog.
                listener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
            }
        };
        // "S" in any letter case gives a success dialog, and any other type, including null, gives
        // a failure dialog.
        dialog[0] = "S".equalsIgnoreCase(type) ? new SuccessDialog(context, title, msg, close) : new FailureDialog(context, title, msg, close);
        dialog[0].show();
    }

    public static void showFailDialog(Context context, String title, String msg) {
        new FailureDialog(context, title, msg, null).show();
    }

    public static void showYesNoDialog(Context context, String msg, View.OnClickListener yes) {
        new YesNoDialog(context, msg, yes, null).show();
    }
}
