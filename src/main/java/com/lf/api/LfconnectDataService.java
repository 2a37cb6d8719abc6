/*
 * Gates startup of the WorkoutManager service behind a license check and reports the outcome
 * through DataServiceConnectionListener. initialize splits ids into two paths. Four fixed partner
 * ids skip validation and bind the service at once. Any other key is checked on an AsyncTask,
 * first against a hashed token cached in the private lfconnectCache preferences and then through
 * the validate_license web call. A failed check still allows binding within a grace window. A
 * successful bind sets the shared hasBeenInit flag that isReady reports.
 */
package com.lf.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.lf.api.exceptions.CannotParseResponse;
import com.lf.api.exceptions.NoInternetException;
import com.lf.api.exceptions.ServerDownException;
import com.lf.api.exceptions.UnAuthorizedException;
import com.lf.api.exceptions.WebserviceException;
import com.lf.api.utils.LFOauthHelper;

import java.io.IOException;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class LfconnectDataService {
    private DataServiceConnectionListener connectionListener;
    /**
     * Static and volatile so that isReady, called from any thread, sees the true value written
     * from a service-connection callback. Only shown assignments to true exist; nothing here
     * resets it.
     */
    private static volatile boolean hasBeenInit=false;

    public static boolean isReady(){
        return hasBeenInit;
    }
    /**
     * Builds the cache token stored under esnce: the input's length, then the Base64 SHA-1 digest
     * of its bytes in the platform default charset, then the suffix asin. If the digest cannot be
     * computed, the raw input is used in place of the hash. Example: an 8-character key gives 8, a
     * 28-character digest, then asin.
     */
    private String shaMe(String s){
        String shaStr=s;
        try {
            MessageDigest m = MessageDigest.getInstance("SHA-1");
            m.update(s.getBytes());
            try {
                shaStr = convertToHex(m.digest());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String finalString = s.length()+shaStr+"asin";
       return finalString;
    }
    /**
     * Returns the bytes as one unwrapped Base64 string, which is 28 characters for a 20-byte SHA-1
     * digest, not hex.
     */
    private static String convertToHex(byte[] data) throws java.io.IOException{

        StringBuffer sb = new StringBuffer();

        String hex=Base64.encodeToString(data, 0, data.length, Base64.NO_WRAP);

        sb.append(hex);

        return sb.toString();

    }
        /**
         * Returns true once work has started, not once the license is known. The outcome arrives
         * later through listener.onSuccess from the service-connection callback, or through
         * onError, which may be called synchronously from this call or later from the AsyncTask. A
         * null context throws RuntimeException.
         */
        public boolean initialize(final Context context, final String licensePartnerId, final ENVIRONMENT environment, final DataServiceConnectionListener listener) {

            if(context==null){
                throw new RuntimeException("context cant be null");
            }

            if(licensePartnerId == null && licensePartnerId.length() == 0){
                throw new RuntimeException("License/PartnerID is required");
            }

            final SharedPreferences prefs = context.getSharedPreferences("lfconnectCache",Context.MODE_PRIVATE);
            final boolean finalIsPartner;
            boolean isPartner = false;
            if(licensePartnerId != null){
                if(licensePartnerId.equals("PARTNER_ID_1") || licensePartnerId.equals("PARTNER_ID_2") || licensePartnerId.equals("PARTNER_ID_3") || licensePartnerId.equals("PARTNER_ID_4")){
                    isPartner = true;
                }
            }
            final boolean isPartner2 = isPartner;
            ReplayManager.getInstance(context);
            finalIsPartner = isPartner2;
            // Partner ids skip network validation: validity is forced to true and the bind starts
            // right away on the caller's thread. A failed bind is reported through onError, and
            // initialize still returns true.
            if(isPartner2){
                prefs.edit().remove("lastcheck").commit();
                WorkoutManager.senceValidli = true;
                try {
                    Intent toLfconnectDataService = new Intent(context.getApplicationContext(), WorkoutManager.class);
                    // bindService returns false when no matching service can be resolved, which is
                    // reported as code 1. BIND_AUTO_CREATE starts the service if it is not already
                    // running.
                    if (!context.getApplicationContext().bindService(toLfconnectDataService, new ServiceConnection() {
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            WorkoutManager.environment = environment;
                            hasBeenInit =true;
                            listener.onSuccess();

                        }

                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, Context.BIND_AUTO_CREATE)) {
                        listener.onError(1,"WorkoutManager"+" is not declared as a service in the manifest");
                    }
                    return true;
                }catch (Exception e){
                    listener.onError(1,"WorkoutManager"+" is not declared as a service in the manifest");
                }

            }
            else {


                new AsyncTask<String, String, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                    // Runs on the worker thread. A stored token equal to shaMe of this key means
                    // an earlier check succeeded, so the web call is skipped. A different key
                    // gives a different token and is validated again.
                    String shaCache=prefs.getString("esnce","");
                    if (shaCache.equals(shaMe(licensePartnerId)))
                                return true;

                       String licenseUrl = "developer_service/validate_license?licenseKey=" + licensePartnerId;
                       JSONObject responseJson;

                        try {
                           // Only status "0" counts as valid and caches the token. Any other
                           // status, or any of the caught exceptions, falls through to false with
                           // only a printed stack trace.
                           responseJson = RequestHelper.makeRequestJsonResponse(context, false, licenseUrl, null, LFOauthHelper.createSignInHeaderString("YOUR_APP_ID","YOUR_APP_SECRET"), false, environment, null);
                           if (responseJson.has("status") && responseJson.getString("status").equals("0")) {
                                    prefs.edit().putString("esnce",shaMe(licensePartnerId)).apply();
                                return true;
                            }
                        } catch (NoInternetException e) {
                            e.printStackTrace();
                        } catch (WebserviceException e) {
                            e.printStackTrace();
                        } catch (UnAuthorizedException e) {
                            e.printStackTrace();
                        } catch (ServerDownException e) {
                            e.printStackTrace();
                        } catch (CannotParseResponse cannotParseResponse) {
                            cannotParseResponse.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                  protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        // onPostExecute runs on the main thread; a null result counts as invalid.
                        WorkoutManager.senceValidli = (aBoolean!=null && aBoolean);
                    long currentTime = System.currentTimeMillis();
                        // The first failure stamps the current time under kcehctsal, and later
                        // failures leave that stamp alone, so the window is measured from the
                        // first failure. A success removes the stamp, so the next failure starts a
                        // new window.
                        if(!WorkoutManager.senceValidli && !prefs.contains("kcehctsal")){
                            prefs.edit().putLong("kcehctsal",currentTime).commit();
                        }else
                        if (WorkoutManager.senceValidli){
                            prefs.edit().remove("kcehctsal").commit();
                        }

                        // an unvalidated license keeps working for two weeks after the first failed check
                        if(!WorkoutManager.senceValidli){
                            // Example: stamped at T and checked again at T plus 3 days, diff is
                            // 259200000 ms. twoWeeks is 1209600000, which fits in an int, so
                            // (1209600000 - 259200000) / 86400000 logs 11 days left. Once diff
                            // reaches twoWeeks, the flag stays false.
                            long defaultTime = currentTime;
                           long lastCheckTime = prefs.getLong("kcehctsal",defaultTime);
                            long diff = System.currentTimeMillis() - lastCheckTime;
                            long twoWeeks = 1000 * 60 * 60 * 24 * 14 ;
                            if(twoWeeks > diff){
                                WorkoutManager.senceValidli =  true;
                                long diffDays = (twoWeeks - diff) / (1000 * 60 * 60 * 24 );
                                Log.i("lfopen","license days left "+diffDays);
                            }
                        }

                        // Same bind as the partner path, except the binder is cast to
                        // WorkoutManager.LocalBinder before success is reported.
                        if(WorkoutManager.senceValidli){
                            try {
                                Intent toLfconnectDataService = new Intent(context.getApplicationContext(), WorkoutManager.class);
                                if (!context.getApplicationContext().bindService(toLfconnectDataService, new ServiceConnection() {
                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                        WorkoutManager.LocalBinder binder = (WorkoutManager.LocalBinder) service;
                                        binder.getService();
                                        WorkoutManager.environment = environment;
                                        hasBeenInit =true;
                                        listener.onSuccess();
                                    }

                                    public void onServiceDisconnected(ComponentName name) {
                                    }
                                }, Context.BIND_AUTO_CREATE)) {
                                    listener.onError(1,"WorkoutManager"+(finalIsPartner?"":"")+" is not declared as a service in the manifest");
                                }

                            }catch (Exception e){
                                listener.onError(1,"WorkoutManager"+(finalIsPartner?"":"")+" is not declared as a service in the manifest");
                            }
                        }else {
                            // Code 0 marks a rejected license, as opposed to code 1, which marks a
                            // service that could not be bound.
                            listener.onError(0,"Invalid License");
                        }

                    }
                }.execute();
            }

            connectionListener = listener;
            return true;
        }


}
