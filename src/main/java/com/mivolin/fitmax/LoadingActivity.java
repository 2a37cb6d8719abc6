/*
 * Splash activity that loads shared lookup data into Constants on a background thread, then routes
 * to the intro or member screen. If a link's lowercased URI starts with the checked prefix and
 * contains /active/, its last path segment goes to HttpClient.auto_login first. In that case the
 * load starts only from that request's success or failure callback; otherwise onCreate starts it
 * directly. The loader fills the default country code, the grouped country-code list and the
 * gender list, then signals loadDataHandle, which picks the next activity and finishes this one.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.model.Gender;
import com.mivolin.fitmax.model.Setting;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.HttpClient;
import com.mivolin.fitmax.util.PlistHandler;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LoadingActivity extends Activity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    /**
     * Runs off the main thread. PlistHandler parses the bundled country_code.plist into nested
     * maps and lists. An exception there skips the rest of the country data, but the gender list
     * is still built and the handler still signalled, so navigation goes ahead even when the plist
     * fails.
     */
    Runnable loadDataRunable = new Runnable() {
        @Override
        public void run() {
            try {
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                SAXParser saxparser = saxFactory.newSAXParser();
                PlistHandler handler = new PlistHandler();
                try (InputStream input = getAssets().open("country_code.plist")) {
                    saxparser.parse(input, handler);
                }
                Map<String, Object> result = handler.getMapResult();

                Object defaultCode = result.get("default");
                if(defaultCode != null && defaultCode instanceof Map) {
                    CountryCode countryCode = new CountryCode((Map)defaultCode);
                    if(!TextUtils.isEmpty(countryCode.code)) {
                        Constants.DEFAULT_COUNTRY_CODE = countryCode;
                    }
                }
                // Falls back to CountryCode.defaultCountryCode() only when no default is set yet,
                // covering a missing default entry or one with an empty code.
                if(Constants.DEFAULT_COUNTRY_CODE == null) {
                    Constants.DEFAULT_COUNTRY_CODE = CountryCode.defaultCountryCode();
                }

                Log.d(TAG, "default country code: " + Constants.DEFAULT_COUNTRY_CODE.toString());

                // COUNTRY_CODE_DATA is a flat mixed list. Each section key found in the plist
                // ("Hot", then A to Z) is added as a String header, followed by its CountryCode
                // entries, e.g. ["Hot", code, code, "A", code, ...]. A key may hold a list of maps
                // or a single map. Entries with an empty code are dropped, but the header stays
                // even if none remain.
                Constants.COUNTRY_CODE_DATA = new ArrayList<>();
                List<String> allKey = new ArrayList<>();
                allKey.add("Hot");
                for(char c = 'A'; c <= 'Z'; c ++) {
                    allKey.add(String.valueOf(c));
                }
                for(String key : allKey) {
                    Object object = result.get(key);
                    if (object != null) {
                        Constants.COUNTRY_CODE_DATA.add(key);
                        if (object instanceof List) {
                            List list = (List) object;
                            for (Object item : list) {
                                if (item instanceof Map) {
                                    CountryCode code = new CountryCode((Map) item);
                                    if (!TextUtils.isEmpty(code.code)) {
                                        Constants.COUNTRY_CODE_DATA.add(code);
                                    }
                                }
                            }
                        }
                        else if(object instanceof Map) {
                            CountryCode code = new CountryCode((Map) object);
                            if (!TextUtils.isEmpty(code.code)) {
                                Constants.COUNTRY_CODE_DATA.add(code);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Constants.GENDER_LIST = new ArrayList<>();
            for(String g : Constants.GENDERS) {
                Gender gender = new Gender();
                gender.value = g;
                // The label comes from the string resource named reg_gender_ plus the lowercased
                // value, resolved through Util.getString.
                gender.text = getString(Util.getString("reg_gender_" + g.toLowerCase()));
                Constants.GENDER_LIST.add(gender);
            }

            // loadDataHandle was created with the activity on the main thread, so this message
            // moves navigation back onto that thread.
            loadDataHandle.sendEmptyMessage(1);
        }
    };

    Handler loadDataHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            goMemberActivity();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Log.d(TAG, "onCreate: ");
        String mid = null;
        Intent intent = this.getIntent();
        String scheme = intent.getScheme();
        Log.d(TAG, "onCreate: scheme： " + scheme);
        Uri uri = intent.getData();
        Log.d(TAG, "onCreate: uri： " + uri);
        if(uri != null) {
            // The URI is lowercased before parsing, so the extracted mid is lowercase too. A URI
            // ending in /active/Ab12 yields mid ab12. One ending in a slash has last == length -
            // 1, which leaves mid null and falls through to the plain load.
            String uriString = uri.toString().toLowerCase();
            if (uriString.startsWith("mivolin") && uriString.contains("/active/")) {
                int last = uriString.lastIndexOf("/");
                Log.d(TAG, "onCreate: last： " + last);
                if(last < (uriString.length() - 1)) {
                    mid = uriString.substring(last + 1);
                    Log.d(TAG, "onCreate: mid： " + mid);
                    autoLogin(mid);
                }
            }
        }

        // A non-null mid means autoLogin was called and its callback will start the load, so the
        // load is not started a second time here.
        if(mid == null) {
            new Thread(loadDataRunable).start();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void autoLogin(String mid) {
        Log.d(TAG, "autoLogin: mid: " + mid);
        HttpClient hc = HttpClient.getInstance(this);
        hc.auto_login(mid, hc.new HttpClientHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(RespJSON resp) {
                // When the login took effect, the member id and session key are saved and
                // remember_me is set to Y. On success or failure the loader starts afterwards, so
                // the app proceeds even when auto-login fails.
                if(hc.isSignined()) {
                    Setting.saveSetting(LoadingActivity.this, "remember_me", "Y");
                    Setting.saveSetting(LoadingActivity.this, "mid", hc.getMember().realmGet$id());
                    Setting.saveSetting(LoadingActivity.this, "session_key", hc.getSessionKey());
                }

                new Thread(loadDataRunable).start();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                new Thread(loadDataRunable).start();
            }
        });
    }

    private void goMemberActivity() {
        // The key is tied to the app version, so version 2.1 gives 2.1_intro_shown and a new
        // version can show the intro again. The stored value defaults to 0, and only 1 (any case)
        // skips the intro.
        String introShownKey = Util.getAppVersion(this) + "_intro_shown";
        Log.d(TAG, "introShownKey: " + introShownKey);
        String introShown = Setting.valueOf(this, introShownKey, "0");
        Log.d(TAG, "introShown: " + introShown);
        if("1".equalsIgnoreCase(introShown)) {
            Intent intent = new Intent(this, MemberActivity.class);
            startActivity(intent);
        } else {
            // IntroActivity receives start_member_activity = true in its extras.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("start_member_activity", true);
            intent.setClass(this, IntroActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // finish removes the loading screen, so back navigation does not return to it.
        finish();
    }

    MusicService musicService;
    /**
     * Holds the MusicService obtained from the MyBinder cast in onServiceConnected and clears it
     * when the connection drops.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            MusicService.MyBinder binder = (MusicService.MyBinder) service;
            musicService = binder.getService();
            Log.d(TAG, "onServiceConnected: musicService = " + musicService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * startService keeps the service running apart from the binding. Binding through the
     * application context ties the connection to the application rather than to this short-lived
     * activity, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindServiceConnection() {
        Log.d(TAG, "bindServiceConnection: ");
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

}
