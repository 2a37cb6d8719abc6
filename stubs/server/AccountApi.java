/* Part of the FitMax backend stand-in (see FitmaxServer): accounts and sessions. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.UUID;

class AccountApi {

    static final int NOT_SIGNED_IN = 1001;

    static void register(final FitmaxServer s) {
        s.openApi("login", req -> {
            JSONObject member = s.find("members", "email", req.param("email"));
            if (member == null || !member.getString("password").equals(req.param("password"))) {
                return FitmaxServer.fail(1, "The e-mail or password is not correct.");
            }
            return signIn(s, member);
        });
        s.openApi("auto_login", req -> {
            JSONObject member = s.find("members", "id", req.param("mid"));
            if (member == null) return FitmaxServer.fail(1, "This account does not exist.");
            member.put("active", true);
            return signIn(s, member);
        });
        s.api("logout", req -> {
            s.table("sessions").remove(s.find("sessions", "key", req.param("session_key")));
            return FitmaxServer.ok();
        });
        s.api("refresh_profile", req -> profile(s, req.member));
        s.openApi("affiliation_list", req -> list(s, "corporations"));
        s.openApi("trainer_type_list", req -> list(s, "trainer_types"));
        s.openApi("trainer_register", req -> {
            JSONObject type = s.find("trainer_types", "rid", req.param("type"));
            if (type == null) return FitmaxServer.fail(3, "Please choose your trainer type.");
            JSONObject member = newMember(s, req, req.param("fullname"));
            if (member == null) return FitmaxServer.fail(2, "This e-mail is already registered.");
            JSONObject trainer = new JSONObject();
            trainer.put("rid", s.newId());
            trainer.put("fullname", req.param("fullname"));
            trainer.put("type", type.getInteger("rid"));
            for (String[] key : new String[][]{{"desc", "desc"}, {"intro", "intro"}, {"qualification", "qualifi"}, {"area", "area"},
                    {"award", "award"}, {"interests", "interests"}, {"philo", "philo"}, {"location", "location"}}) {
                trainer.put(key[0], req.param(key[1]));
            }
            trainer.put("photo", member.getString("photo"));
            s.table("trainers").add(trainer);
            member.put("trainer", trainer.getInteger("rid"));
            s.table("members").add(member);
            return FitmaxServer.ok();
        });
        s.openApi("corporate_register", req -> {
            JSONObject corporation = s.find("corporations", "rid", req.param("affiliation"));
            if (corporation == null) return FitmaxServer.fail(3, "Please choose your corporation.");
            JSONObject member = newMember(s, req, req.param("fullname"));
            if (member == null) return FitmaxServer.fail(2, "This e-mail is already registered.");
            member.put("corporation", corporation.getInteger("rid"));
            s.table("members").add(member);
            return FitmaxServer.ok();
        });
        s.openApi("forgot_password", req -> {
            JSONObject member = s.find("members", "email", req.param("email"));
            if (member == null) return FitmaxServer.fail(1, "No account has this e-mail.");
            member.put("password", req.param("password"));
            JSONObject resp = FitmaxServer.ok();
            resp.put("message", "Your password has been changed. Please sign in with the new password.");
            return resp;
        });
    }

    private static JSONObject list(FitmaxServer s, String table) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < s.table(table).size(); i++) {
            JSONObject row = s.table(table).getJSONObject(i);
            list.add("corporations".equals(table) ? corporationJson(row) : row);
        }
        JSONObject resp = FitmaxServer.ok();
        resp.put("list", list);
        return resp;
    }

    /** A new account from the sign-up form, with its photo; null when the e-mail is already taken. */
    private static JSONObject newMember(FitmaxServer s, FitmaxServer.Request req, String name) {
        if (!req.has("email") || s.find("members", "email", req.param("email")) != null) return null;
        JSONObject member = new JSONObject();
        member.put("id", Integer.toString(s.newId()));
        member.put("real_name", name);
        for (String key : new String[]{"email", "password", "country_code", "mobile", "gender"}) {
            member.put(key, req.param(key));
        }
        Date birthday = req.date("birthday");
        member.put("birthday", FitmaxServer.formatDate(birthday));
        member.put("receive_push", "Y");
        member.put("email_notify", "Y");
        member.put("uom", 0);
        byte[] photo = req.files.get("photo");
        if (photo != null && photo.length > 0) member.put("photo", s.savePhoto(photo));
        return member;
    }

    /** The member whose session the request carries, or null. */
    static JSONObject sessionMember(FitmaxServer s, FitmaxServer.Request req) {
        JSONObject session = s.find("sessions", "key", req.param("session_key"));
        if (session == null || !session.getString("mid").equals(req.param("mid"))) return null;
        return s.find("members", "id", req.param("mid"));
    }

    private static JSONObject signIn(FitmaxServer s, JSONObject member) {
        JSONObject session = new JSONObject();
        session.put("key", UUID.randomUUID().toString());
        session.put("mid", member.getString("id"));
        s.table("sessions").add(session);
        JSONObject resp = profile(s, member);
        resp.put("session_key", session.getString("key"));
        return resp;
    }

    /** The member as the app reads it, with the trainer or corporation the account has. */
    static JSONObject profile(FitmaxServer s, JSONObject member) {
        JSONObject resp = FitmaxServer.ok();
        resp.put("member", memberJson(member));
        if (member.containsKey("trainer")) resp.put("trainer", trainerJson(s, s.find("trainers", "rid", member.get("trainer"))));
        if (member.containsKey("corporation")) resp.put("corporation", corporationJson(s.find("corporations", "rid", member.get("corporation"))));
        return resp;
    }

    static JSONObject memberJson(JSONObject member) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "real_name", "email", "country_code", "mobile", "gender", "birthday",
                "height", "weight", "receive_push", "email_notify", "uom"}) {
            json.put(key, member.get(key));
        }
        json.put("photo", FitmaxServer.url(member.getString("photo")));
        json.put("thumb", FitmaxServer.url(member.getString("photo")));
        return json;
    }

    static JSONObject trainerJson(FitmaxServer s, JSONObject trainer) {
        JSONObject json = (JSONObject) trainer.clone();
        json.put("photo", FitmaxServer.url(trainer.getString("photo")));
        json.put("thumb", FitmaxServer.url(trainer.getString("photo")));
        json.put("type", s.find("trainer_types", "rid", trainer.get("type")));
        return json;
    }

    static JSONObject corporationJson(JSONObject corporation) {
        JSONObject json = (JSONObject) corporation.clone();
        for (String key : new String[]{"logo", "top", "bottom", "poster"}) {
            json.put(key, FitmaxServer.url(corporation.getString(key)));
        }
        return json;
    }
}
