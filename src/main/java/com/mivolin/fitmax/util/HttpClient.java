/*
 * Runs one shared AsyncHttpClient for the whole app: it sends each backend API call, adds device
 * and session parameters to it, and keeps the signed-in member, session key, trainer and
 * corporation in memory. Each endpoint method fills a RequestParams and calls get or post. These
 * run initRequestParams, resolve the URL with apiUrl, and wrap the caller's HttpClientHandler in a
 * library handler that parses response bodies into RespJSON. login, auto_login and refresh_profile
 * write the session state from their responses, logout clears it, and the constructor restores it
 * from saved settings. HttpClientHandler shows a PreloadDialog from onStart to onFinish and, by
 * default, an error dialog on failure.
 */
package com.mivolin.fitmax.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.R;
import com.mivolin.fitmax.model.Corporation;
import com.mivolin.fitmax.model.Member;
import com.mivolin.fitmax.model.Setting;
import com.mivolin.fitmax.model.Trainer;
import com.mivolin.fitmax.widget.PreloadDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class HttpClient extends AsyncHttpClient {
    /**
     * Log tag, and also the object getInstance locks on, so concurrent first calls create only one
     * client.
     */
    public final static String TAG = HttpClient.class.getSimpleName();
    /**
     * Shared instance, replaced by getInstance only when it is absent or its context field is
     * null.
     */
    static HttpClient mInstance;
    /**
     * Context captured at creation; it is used to read and save settings, to build the device
     * parameters and to create the default dialogs.
     */
    private Context context;
    /**
     * Signed-in member; together with sessionKey it decides isSignined and supplies the mid
     * request parameter.
     */
    private Member member;
    private String sessionKey;
    private Trainer trainer;
    /**
     * Set from login, auto_login and refresh_profile responses only when they carry a corporation
     * object; isCorp reads it.
     */
    private Corporation corporation;
    /** The library's Handler holds a response handler only weakly once its request has run: held here until its answer is handled. */
    private final Set<AsyncHttpResponseHandler> unanswered = new HashSet<>();
    /**
     * Returns the shared client, creating it under the TAG lock when none exists. A later call
     * with a different context still gets the existing instance, so the context from the first
     * creation stays in use.
     */
    public static HttpClient getInstance(Context context) {
        synchronized (TAG) {
            if (mInstance == null || mInstance.context == null) {
                mInstance = new HttpClient(context);
            }
        }

        return mInstance;
    }

    PreloadDialog preloadDialog;
    /**
     * Restores a saved session only when remember_me equals "Y" in any case and both session_key
     * and mid are non-empty; the member then holds just its id. In every other case member and
     * sessionKey stay null and isSignined is false. For example, remember_me "y" with an empty mid
     * returns early.
     */
    private HttpClient(@NonNull Context context) {
        this.context = context;
        String remember = Setting.valueOf(context, "remember_me", "");
        if ("Y".equalsIgnoreCase(remember)) {
            String skey = Setting.valueOf(context, "session_key", "");
            String mid = Setting.valueOf(context, "mid", "");
            if (TextUtils.isEmpty(skey) || TextUtils.isEmpty(mid)) return;
            sessionKey = skey;
            member = new Member();
            member.realmSet$id(mid);
        }
    }


    private String apiUrl(String url) {
        return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://") ?
                url : "https://www.gymclub.example/api/" + url;
    }

    /**
     * Adds the common fields to every request: platform "A", device id, app version and language,
     * all taken from context. A null argument gets a fresh RequestParams, so endpoint methods may
     * pass null.
     */
    private RequestParams initRequestParams(RequestParams params) {
        if (params == null) params = new RequestParams();
        params.put("platform", "A");
        params.put("device_id", Util.getDeviceId(context));
        params.put("version", Util.getAppVersion(context));
        params.put("lang", Util.getLang(context));
        // The session fields go out only when signed in. Because login and auto_login clear the
        // state first, their requests carry no old session_key or mid.
        if (isSignined()) {
            params.put("session_key", getSessionKey());
            params.put("mid", getMember().realmGet$id());
        }

        return params;
    }


    /**
     * Runs a GET after common parameters are added and the URL is resolved. The library calls
     * onStart, then onSuccess or onFailure, then onFinish, and each call is forwarded to handle
     * when handle is not null.
     */
    public void get(String url, RequestParams params, final HttpClientHandler handle) {
        params = initRequestParams(params);
        Log.d(TAG, "url: " + url);
        // The anonymous handler adds itself to unanswered when it is constructed and removes
        // itself in onFinish, so it stays reachable for the life of its request.
        this.get(apiUrl(url), params, new AsyncHttpResponseHandler() {
            {
                unanswered.add(this);
            }

            @Override
            public void onStart() {
                if (handle != null)
                    handle.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess: " + s);
                if (handle != null) {
                    // The body is parsed into RespJSON only when a caller handler exists. With a
                    // null handle the response is only logged.
                    RespJSON json = new RespJSON(s);
                    handle.onSuccess(json);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                if (handle != null)
                    handle.onFailure(throwable, s);
            }

            @Override
            public void onFinish() {
                unanswered.remove(this);
                if (handle != null)
                    handle.onFinish();
            }
        });
    }

    /**
     * Same flow as get but sent as a POST, and its onFailure also prints the stack trace and logs
     * the body before forwarding.
     */
    public void post(String url, RequestParams params, final HttpClientHandler handle) {
        params = initRequestParams(params);
        Log.d(TAG, "url: " + url);
        this.post(apiUrl(url), params, new AsyncHttpResponseHandler() {
            {
                unanswered.add(this);
            }

            @Override
            public void onStart() {
                if (handle != null)
                    handle.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess: " + s);
                if (handle != null) {
                    RespJSON json = new RespJSON(s);
                    handle.onSuccess(json);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // The throwable is dereferenced here before the null check on handle, so a failure
                // with a null throwable throws in this callback.
                throwable.printStackTrace();
                Log.d(TAG, "onFailure: " + s);
                if (handle != null)
                    handle.onFailure(throwable, s);
            }

            @Override
            public void onFinish() {
                unanswered.remove(this);
                if (handle != null)
                    handle.onFinish();
            }
        });
    }


    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * True only when a member exists, its id is non-null and a session key is set. An empty
     * session key still counts, but the constructor never restores one.
     */
    public boolean isSignined() {
        return getMember() != null && getMember().realmGet$id() != null && getSessionKey() != null;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public Corporation getCorporation() {
        return corporation;
    }

    public void setCorporation(Corporation corporation) {
        this.corporation = corporation;
    }

    /**
     * Sends no parameters of its own; the list request carries only the common fields from
     * initRequestParams.
     */
    public void affiliation_list(HttpClientHandler handler) {
        this.get("affiliation_list", null, handler);
    }

    public void trainer_type_list(HttpClientHandler handler) {
        this.get("trainer_type_list", null, handler);
    }


    /**
     * Clears member, session key, trainer and corporation before posting, so the login request
     * carries no previous session and isSignined is false until a successful reply.
     */
    public void login(String email, String password, @NonNull final HttpClientHandler handle) {
        this.setSessionKey(null);
        this.setMember(null);
        this.setTrainer(null);
        this.setCorporation(null);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        this.post("login", params, new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                // State is stored only when apiResult is 0 and both member and session_key are
                // present. Trainer and corporation are set only when the reply has them; otherwise
                // they keep the null from the clearing above. The caller's onSuccess runs in every
                // case, including a non-zero result, so it must check apiResult itself.
                if (resp.apiResult() == 0) {
                    JSONObject memberJson = resp.getJSONObject("member");
                    String session_key = resp.getString("session_key");
                    if (memberJson != null && session_key != null) {
                        Member member = new Member(memberJson);
                        HttpClient.this.setMember(member);
                        HttpClient.this.setSessionKey(session_key);

                        JSONObject trainerJson = resp.getJSONObject("trainer");
                        if(trainerJson != null) {
                            HttpClient.this.trainer = new Trainer(trainerJson);
                        }

                        JSONObject corJson = resp.getJSONObject("corporation");
                        if(corJson != null){
                            HttpClient.this.corporation = new Corporation(corJson);
                        }
                    }
                }
                handle.onSuccess(resp);
            }
        });
    }

    /**
     * Signs in by mid alone, with the same clearing before the request and the same storing rules
     * on reply as login.
     */
    public void auto_login(String mid, @NonNull final HttpClientHandler handle) {
        this.setSessionKey(null);
        this.setMember(null);
        this.setTrainer(null);
        this.setCorporation(null);

        RequestParams params = new RequestParams();
        params.put("mid", mid);
        this.post("auto_login", params, new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                if (resp.apiResult() == 0) {
                    JSONObject memberJson = resp.getJSONObject("member");
                    String session_key = resp.getString("session_key");
                    if (memberJson != null && session_key != null) {
                        Member member = new Member(memberJson);
                        HttpClient.this.setMember(member);
                        HttpClient.this.setSessionKey(session_key);

                        JSONObject trainerJson = resp.getJSONObject("trainer");
                        if(trainerJson != null) {
                            HttpClient.this.trainer = new Trainer(trainerJson);
                        }

                        JSONObject corJson = resp.getJSONObject("corporation");
                        if(corJson != null){
                            HttpClient.this.corporation = new Corporation(corJson);
                        }
                    }
                }

                // Runs whether or not the session was stored, so the caller's onSuccess sees a
                // failed auto-login result as well.
                handle.onSuccess(resp);
            }
        });
    }

    /**
     * post builds its parameters before returning, so this request still carries the current
     * session_key and mid; the clearing below only affects later calls. The null handler means no
     * dialog and no error dialog. The saved mid and session_key are emptied, so the constructor
     * will not restore this session on the next start.
     */
    public void logout() {
        this.post("logout", null, (HttpClientHandler) null);
        this.setMember(null);
        this.setSessionKey(null);
        this.setTrainer(null);
        this.setCorporation(null);

        Setting.saveSetting(context, "mid", "");
        Setting.saveSetting(context, "session_key", "");
    }

    /**
     * Sends the trainer sign-up form as one post. Text values are passed to RequestParams as
     * given, birthday is added only when present (formatted with Constants.DF_yyyyMMdd), and the
     * photo is sent as a file stream.
     */
    public void trainer_register(String email,
                                 String password,
                                 String type,
                                 String fullname,
                                 String gender,
                                 String country_code,
                                 String mobile,
                                 String intro,
                                 String desc,
                                 String location,
                                 String qualifi,
                                 String area,
                                 String award,
                                 String interests,
                                 String philo,
                                 Date birthday,
                                 File photo,
                                 HttpClientHandler handler) {

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("type", type);
        params.put("fullname", fullname);
        params.put("gender", gender);
        params.put("country_code", country_code);
        params.put("mobile", mobile);
        params.put("intro", intro);
        params.put("desc", desc);
        params.put("location", location);
        params.put("qualifi", qualifi);
        params.put("area", area);
        params.put("award", award);
        params.put("interests", interests);
        params.put("philo", philo);
        if (birthday != null) params.put("birthday", Constants.DF_yyyyMMdd.format(birthday));
        if (photo != null) {
            // If the photo cannot be opened, the error is logged and the form is still posted
            // without a photo field.
            try {
                params.put("photo", new FileInputStream(photo));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "trainer_register: FileNotFoundException: " + e.getLocalizedMessage(), e);
            }
        }
        post("trainer_register", params, handler);
    }

    /**
     * Corporate sign-up form with the same birthday and photo handling as trainer_register, but
     * only FileNotFoundException is caught when opening the photo.
     */
    public void corporate_register(String email,
                                   String password,
                                   String fullname,
                                   String gender,
                                   String country_code,
                                   String mobile,
                                   String affiliation,
                                   Date birthday,
                                   File photo,
                                   HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("fullname", fullname);
        params.put("gender", gender);
        params.put("country_code", country_code);
        params.put("mobile", mobile);
        params.put("affiliation", affiliation);
        if (birthday != null) params.put("birthday", Constants.DF_yyyyMMdd.format(birthday));
        if (photo != null) {
            try {
                params.put("photo", new FileInputStream(photo));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "corporate_register: FileNotFoundException " + e.getLocalizedMessage(), e);
                e.printStackTrace();
            }
        }
        post("corporate_register", params, handler);
    }

    /**
     * Sends email and the new password together in a single post to forgot_password.
     */
    public void forgot_password(String email, String password, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        post("forgot_password", params, handler);
    }

    public void schedule_list(HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        this.get("schedule_list", params, handler);
    }

    /**
     * schedule_rid is added only when it is neither null nor empty, so an empty string leaves the
     * parameter out.
     */
    public void class_booking_list(String schedule_rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(schedule_rid)) {
            params.put("schedule_rid", schedule_rid);
        }
        this.get("class_booking_list", params, handler);
    }

    public void past_schedule_list(HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        this.get("past_schedule_list", params, handler);
    }

    /**
     * client_rid is left out only when null; an empty string is still sent, unlike in
     * class_booking_list.
     */
    public void pt_class_list(String client_rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        if (client_rid != null) params.put("client_rid", client_rid);
        this.get("pt_class_list", params, handler);
    }

    /**
     * trainer_rid is sent as its decimal text, for example 42 becomes "42", and is left out when
     * null.
     */
    public void trainer_schedule(Integer trainer_rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        if (trainer_rid != null) params.put("trainer_rid", trainer_rid.toString());
        this.get("trainer_schedule", params, handler);
    }

    /**
     * client_rid must be non-null because it is converted with toString. start and end are left
     * out when null. A null alert becomes "-1", and a null location or note becomes "". For
     * example, alert null and location null send alert "-1" and location "".
     */
    public void add_pt_class(String name, Integer client_rid, Date start, Date end, Integer alert, String location,
                             String note, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("client_rid", client_rid.toString());
        if (start != null) params.put("start", Constants.DF_yyyyMMddHHmm.format(start));
        if (end != null) params.put("end", Constants.DF_yyyyMMddHHmm.format(end));
        params.put("alert", alert == null ? "-1" : alert.toString());
        params.put("location", location == null ? "" : location);
        params.put("note", note == null ? "" : note);
        this.post("add_pt_class", params, handler);
    }

    /**
     * Records a session that has already taken place: it posts to the same add_pt_class endpoint
     * with alert fixed at "-1" and finished set to "true".
     */
    public void add_finished_session(String name, Integer client_rid, Date start, Date end, String location,
                                     String note, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("client_rid", client_rid.toString());
        if (start != null) params.put("start", Constants.DF_yyyyMMddHHmm.format(start));
        if (end != null) params.put("end", Constants.DF_yyyyMMddHHmm.format(end));
        params.put("alert", "-1");
        params.put("finished", "true");
        params.put("location", location == null ? "" : location);
        params.put("note", note == null ? "" : note);
        this.post("add_pt_class", params, handler);
    }

    /**
     * rid must be non-null because it is converted with toString.
     */
    public void finish_pt_class(Integer rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("rid", rid.toString());
        this.post("finish_pt_class", params, handler);
    }

    /**
     * Same fields and defaults as add_pt_class, but the class is identified by rid instead of
     * client_rid, and rid must be non-null.
     */
    public void edit_pt_class(Integer rid, String name, Date start, Date end, Integer alert, String location,
                              String note, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("rid", rid.toString());
        if (start != null) params.put("start", Constants.DF_yyyyMMddHHmm.format(start));
        if (end != null) params.put("end", Constants.DF_yyyyMMddHHmm.format(end));
        params.put("alert", alert == null ? "-1" : alert.toString());
        params.put("location", location == null ? "" : location);
        params.put("note", note == null ? "" : note);
        this.post("edit_pt_class", params, handler);
    }

    /**
     * rid must be non-null; cancels the class by posting only its id to cancel_pt_class.
     */
    public void cancel_pt_class(Integer rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("rid", rid.toString());
        this.post("cancel_pt_class", params, handler);
    }

    /**
     * schedule must be non-null because it is converted with toString.
     */
    public void book_class(Integer schedule, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("schedule", schedule.toString());
        this.post("book_class", params, handler);
    }

    public void cancel_class(Integer schedule, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("schedule", schedule.toString());
        this.post("cancel_class", params, handler);
    }

    /**
     * Each filter is sent only when non-null, so passing both as null sends no filter.
     */
    public void client_list(String name, String mobile, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        if (name != null) params.put("name", name);
        if (mobile != null) params.put("mobile", mobile);
        this.get("client_list", params, handler);
    }

    /**
     * A null client_rid is sent as an empty string. The text fields are passed as given, birthday
     * is formatted when present, and a photo that fails to open is logged and left out.
     */
    public void client_register(Integer client_rid,
                                String email,
                                String fullname,
                                String gender,
                                Date birthday,
                                String country_code,
                                String mobile,
                                String note,
                                File photo,
                                HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("client_rid", client_rid == null ? "" : client_rid.toString());
        params.put("email", email);
        params.put("fullname", fullname);
        params.put("gender", gender);
        params.put("country_code", country_code);
        params.put("mobile", mobile);
        params.put("note", note);
        if (birthday != null) params.put("birthday", Constants.DF_yyyyMMdd.format(birthday));
        if (photo != null) {
            try {
                params.put("photo", new FileInputStream(photo));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "client_register: FileNotFoundException: " + e.getLocalizedMessage(), e);
            }
        }
        post("client_register", params, handler);
    }

    /**
     * client_rid must be non-null because it is converted with toString.
     */
    public void delete_client(Integer client_rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("client_rid", client_rid.toString());
        post("delete_client", params, handler);
    }

    public void feed_list(HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        get("feed_list", params, handler);
    }

    public void like_photo(String photo_rid, String photo_type, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("photo_rid", photo_rid);
        params.put("photo_type", photo_type);
        post("like_photo", params, handler);
    }

    /**
     * Profile update with the same birthday and photo handling as the register methods. The server
     * keys differ from the parameter names in places, noted below.
     */
    public void update_profile(String nickname,
                               String country_code,
                               String mobile,
                               String gender,
                               Date birthday,
                               String height,
                               String weight,
                               String intro,
                               String area,
                               String qualifi,
                               String award,
                               String interests,
                               String philo,
                               File photo,
                               HttpClientHandler handler) {

        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        // The nickname value is sent both as nickname and as real_name.
        params.put("real_name", nickname);
        params.put("gender", gender);
        params.put("country_code", country_code);
        params.put("mobile", mobile);
        params.put("height", height);
        params.put("weight", weight);
        params.put("intro", intro);

        params.put("qualifi", qualifi);
        // The keys here are areas and awards, in the plural, unlike area and award in
        // trainer_register.
        params.put("areas", area);

        params.put("awards", award);
        params.put("interests", interests);
        params.put("philo", philo);

        if (birthday != null) params.put("birthday", Constants.DF_yyyyMMdd.format(birthday));
        if (photo != null) {
            try {
                params.put("photo", new FileInputStream(photo));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "update_profile: FileNotFoundException: " + e.getLocalizedMessage(), e);
            }
        }

        post("update_profile", params, handler);
    }

    /**
     * Each setting is sent only when non-null. The booleans map to "Y" or "N", for example
     * receive_push true and receive_email null send only receive_push "Y".
     */
    public void update_member_setting(Boolean receive_push,
                                      Boolean receive_email,
                                      Integer uom) {
        RequestParams params = new RequestParams();
        if (receive_push != null) params.put("receive_push", receive_push ? "Y" : "N");
        if (receive_email != null) params.put("receive_email", receive_email ? "Y" : "N");
        if (uom != null) params.put("uom", uom.toString());
        // Uses the no-argument handler, so the client's dialog is shown and a failure shows the
        // default error dialog. No caller callback is run.
        post("update_member_setting", params, new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONObject jsonObject = resp.getJSONObject("member");
                if (jsonObject != null) {
                    // The reply's email_notify flag sets receiveEmail, receive_push sets
                    // receivePush, and uom is read with getIntValue, which gives 0 when the key is
                    // missing. A "Y" in any case counts as true.
                    getMember().realmSet$receiveEmail("Y".equalsIgnoreCase(jsonObject.getString("email_notify")));
                    getMember().realmSet$receivePush("Y".equalsIgnoreCase(jsonObject.getString("receive_push")));
                    getMember().realmSet$uom(jsonObject.getIntValue("uom"));
                }
            }
        });
    }

    /**
     * pos is sent as decimal text, for example 3 becomes "3".
     */
    public void ad_list(int pos, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("pos", Integer.toString(pos));
        get("ad_list", params, handler);
    }

    /* begin: module workout*/
    public void workout_list(HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        get("workout_list", params, handler);
    }

    public void workout_location_list(long rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("rid", Long.toString(rid));
        get("workout_location_list", params, handler);
    }

    /**
     * start and end must be non-null because both are formatted with Constants.DF_yyyyMMddHHmmss
     * without a check. Numbers go out as text, for example speed 2.5 becomes "2.5". The map region
     * values are sent under regionCenterLat, regionCenterLng, regionSpanLat and regionSpanLng.
     */
    public void add_workout(String act,
                            String name,
                            String note,
                            Date start,
                            Date end,
                            int distance,
                            int duration,
                            double speed,
                            int calorie,
                            double pace,
                            int score,
                            double centerLat,
                            double centerLng,
                            double spanLat,
                            double spanLng,
                            String locations,
                            HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("act", act);
        params.put("name", name);
        params.put("note", note);
        params.put("start", Constants.DF_yyyyMMddHHmmss.format(start));
        params.put("end", Constants.DF_yyyyMMddHHmmss.format(end));
        params.put("distance", Integer.toString(distance));
        params.put("duration", Integer.toString(duration));
        params.put("speed", Double.toString(speed));
        params.put("calorie", Integer.toString(calorie));
        params.put("score", Integer.toString(score));
        params.put("pace", Double.toString(pace));
        params.put("regionCenterLat", Double.toString(centerLat));
        params.put("regionCenterLng", Double.toString(centerLng));
        params.put("regionSpanLat", Double.toString(spanLat));
        params.put("regionSpanLng", Double.toString(spanLng));
        params.put("locations", locations);

        post("add_workout", params, handler);
    }

    /**
     * Changes only name, note and score of the workout given by rid; the score goes out as decimal
     * text.
     */
    public void update_workout(long rid,
                               String name,
                               String note,
                               int score, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("rid", Long.toString(rid));
        params.put("name", name);
        params.put("note", note);
        params.put("score", Integer.toString(score));

        post("update_workout", params, handler);
    }

    /**
     * Deletes the workout given by rid; the long id goes out as decimal text.
     */
    public void delete_workout(long rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("rid", Long.toString(rid));

        post("delete_workout", params, handler);
    }

    public void workout_profile(Date start, HttpClientHandler handler) {
        // start must be non-null because it is formatted with Constants.DF_yyyyMMdd without a
        // check.
        RequestParams params = new RequestParams();
        params.put("start", Constants.DF_yyyyMMdd.format(start));

        get("workout_profile", params, handler);
    }

    /* end: module workout*/
    /* begin: module gym*/
    public void gym_profile(Date start, HttpClientHandler handler) {
        // start must be non-null because it is formatted with Constants.DF_yyyyMMdd without a
        // check.
        RequestParams params = new RequestParams();
        params.put("start", Constants.DF_yyyyMMdd.format(start));
        get("gym_profile", params, handler);
    }


    /* end: module gym*/
    /* begin: module favorite */
    public void favorite_list(String item_type, HttpClientHandler handler) {
        // item_type is passed as given and picks which kind of favorites the list covers.
        RequestParams params = new RequestParams();
        params.put("item_type", item_type);

        get("favorite_list", params, handler);
    }

    /**
     * Reads the favorite state of one item with a GET, unlike add_favorite and delete_favorite,
     * which post.
     */
    public void favorite(String item_rid, String item_type, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("item_rid", item_rid);
        params.put("item_type", item_type);
        get("favorite", params, handler);
    }

    public void add_favorite(String item_rid, String item_type, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("item_rid", item_rid);
        params.put("item_type", item_type);
        post("add_favorite", params, handler);
    }

    public void delete_favorite(long favorite_rid, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        // favorite_rid is sent as decimal text.
        params.put("favorite_rid", Long.toString(favorite_rid));
        post("delete_favorite", params, handler);
    }

    /* end: module favorite */

    public boolean isCorp() {
        // Corporate mode needs a corporation that has a name and a theme above 0. For example,
        // theme 0 gives false even when a name is set.
        return corporation != null && corporation.name != null && corporation.theme > 0;
    }

    public boolean isImperial() {
        // Only uom 1 counts as imperial. Any other value, including the 0 that
        // update_member_setting stores when the reply lacks uom, reads as not imperial, and so
        // does a missing member.
        return getMember() != null && getMember().realmGet$uom() == 1;
    }

    /**
     * Reloads the profile with the current session. On a reply with apiResult 0 and a member
     * object, it replaces member, trainer and corporation, and sets trainer and corporation to
     * null when the reply lacks them, unlike login, which leaves them as they were.
     */
    public void refresh_profile(@NonNull final HttpClientHandler handle) {
        RequestParams params = new RequestParams();
        this.post("refresh_profile", params, new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                // A reply with apiResult 0 but no member object changes nothing. Any non-zero
                // result clears the whole session, so isSignined becomes false.
                if (resp.apiResult() == 0) {
                    JSONObject memberJson = resp.getJSONObject("member");
                    if (memberJson != null) {
                        Member member = new Member(memberJson);
                        HttpClient.this.setMember(member);
                        HttpClient.this.setSessionKey(HttpClient.this.sessionKey); // keep same

                        JSONObject trainerJson = resp.getJSONObject("trainer");
                        if(trainerJson != null) {
                            HttpClient.this.trainer = new Trainer(trainerJson);
                        } else {
                            HttpClient.this.trainer = null;
                        }

                        JSONObject corJson = resp.getJSONObject("corporation");
                        if(corJson != null){
                            HttpClient.this.corporation = new Corporation(corJson);
                        } else {
                            HttpClient.this.corporation = null;
                        }
                    }
                } else {
                    HttpClient.this.setSessionKey(null);
                    HttpClient.this.setMember(null);
                    HttpClient.this.setTrainer(null);
                    HttpClient.this.setCorporation(null);
                }

                // The caller's onSuccess runs after the state update in every branch, including
                // the branch that signs the user out.
                handle.onSuccess(resp);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                HttpClient.this.setSessionKey(null);
                HttpClient.this.setMember(null);
                HttpClient.this.setTrainer(null);
                HttpClient.this.setCorporation(null);
                handle.onFailure(e, response);
            }
        });
    }

    /* begin: module photo comment */

    public void photo_comment_list(String photo_rid, String photo_type, HttpClientHandler handler) {
        // Both identifiers are passed as given; together they name the photo whose comments are
        // listed.
        RequestParams params = new RequestParams();
        params.put("photo_rid", photo_rid);
        params.put("photo_type", photo_type);

        get("photo_comment_list", params, handler);
    }

    public void add_photo_comment(String photo_rid, String photo_type, String content, HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        params.put("photo_rid", photo_rid);
        params.put("photo_type", photo_type);
        params.put("content", content);

        post("add_photo_comment", params, handler);
    }

    /* end: module photo comment */

    /* begin: notification module*/
    public void notification_list(HttpClientHandler handler) {
        RequestParams params = new RequestParams();
        get("notification_list", params, handler);
    }
    /* end: notification module */

    /* start: app log */
    public void app_log(String action, String log, HttpClientHandler handler) {
        // Posts to the app_log2 endpoint, with the common device and session fields added like any
        // other request.
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("log", log);
        post("app_log2", params, handler);
    }

    public void lf_log(String log) {
        // The null handler means this log request shows no dialog and no error dialog.
        app_log("LFConnect", log, null);
    }
    /* end: app log */

    public abstract class HttpClientHandler {
        /**
         * Inner class, so each handler belongs to one HttpClient and reaches its context. The
         * dialog it shows for the request's duration stays null until onStart when neither
         * constructor supplied one.
         */
        PreloadDialog preloadDialog;

        /**
         * Builds a dialog on the given activity, so it shows over that screen.
         */
        public HttpClientHandler(Activity activity) {
            preloadDialog = new PreloadDialog(activity);
        }

        public HttpClientHandler() {
            // Takes the client's own preloadDialog field. When that field is null, onStart creates
            // a dialog from the client context.
            preloadDialog = HttpClient.this.preloadDialog;
        }

        public void onStart() {
            // The dialog is created lazily from the client context and shown only if not already
            // showing. Any exception from show is printed and swallowed, so the request still
            // proceeds.
            if (preloadDialog == null) preloadDialog = new PreloadDialog(context);
            if (!preloadDialog.isShowing()) {
                try {
                    preloadDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public abstract void onSuccess(RespJSON resp);

        /**
         * Default failure reaction: an error dialog with the system_error text and "F" on the
         * client context. login and auto_login keep this default because their wrappers do not
         * override it.
         */
        public void onFailure(Throwable e, String response) {
            Util.showDialog(context, context.getString(R.string.system_error), "F");
        }

        public void onFinish() {
            // Dismisses only a dialog that is showing. Errors from dismiss are printed and
            // swallowed, so onFinish always returns normally.
            if (preloadDialog != null && preloadDialog.isShowing()) {
                try {
                    preloadDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
