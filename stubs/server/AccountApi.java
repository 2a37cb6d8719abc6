/* Part of the FitMax backend stand-in (see FitmaxServer): accounts and sessions. */
package server;

import com.alibaba.fastjson.JSONObject;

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
