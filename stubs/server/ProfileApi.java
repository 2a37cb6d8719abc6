/*
 * Part of the FitMax backend stand-in (see FitmaxServer): the member's profile and settings, the
 * workout and gym statistics, and the notifications.
 *
 * The statistics are computed from the records the server holds. Other areas write some of these
 * tables; they are read by name, and a table that is absent counts as empty:
 * - "workouts":   {mid, start, end, distance (m), duration (s), calorie}
 * - "checkins":   {mid, start, end} (seeded: nothing records a check-in)
 * - "bookings":   {mid, schedule (the rid in "schedules", whose start dates the class; else the booking's start), status};
 *                 status "C" or "I" is a cancelled booking
 * - "pt_classes": {start, end, status ("F" = finished), and the client as mid, email, or client_rid or
 *                 client (the rid in "clients", whose email is the member's)}
 * Dates are strings in FitmaxServer.DATE_FORMAT.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ProfileApi {

    static void register(final FitmaxServer s) {
        s.api("workout_profile", req -> {
            Date start = req.date("start");
            int[] total = new int[4], calc = new int[4];
            for (JSONObject w : mine(s, "workouts", req.member)) {
                int[] values = {w.getIntValue("distance"), w.getIntValue("duration"), 1, w.getIntValue("calorie")};
                add(total, values);
                if (from(w, start)) add(calc, values);
            }
            JSONObject resp = FitmaxServer.ok();
            String[] keys = {"Distance", "Duration", "Workout", "Calorie"};
            for (int i = 0; i < keys.length; i++) {
                resp.put("total" + keys[i], total[i]);
                resp.put("calc" + keys[i], calc[i]);
            }
            return resp;
        });
        s.api("gym_profile", req -> {
            Date start = req.date("start");
            Date now = new Date();
            int[] total = new int[4], calc = new int[4];
            for (JSONObject c : mine(s, "checkins", req.member)) {
                int[] values = {1, seconds(c), 0, 0};
                add(total, values);
                if (from(c, start)) add(calc, values);
            }
            for (JSONObject b : mine(s, "bookings", req.member)) {
                JSONObject schedule = s.find("schedules", "rid", b.get("schedule"));
                Date classStart = date(schedule != null ? schedule : b, "start");
                if (classStart == null || classStart.after(now) || "C".equals(b.getString("status")) || "I".equals(b.getString("status"))) continue;
                total[2]++;
                if (start == null || !classStart.before(start)) calc[2]++;
            }
            for (int i = 0; i < s.table("pt_classes").size(); i++) {
                JSONObject pt = s.table("pt_classes").getJSONObject(i);
                if (!"F".equals(pt.getString("status")) || !isClient(s, pt, req.member)) continue;
                total[3]++;
                if (from(pt, start)) calc[3]++;
            }
            JSONObject resp = FitmaxServer.ok();
            String[] keys = {"Checkin", "CheckinDuration", "Classes", "PT"};
            for (int i = 0; i < keys.length; i++) {
                resp.put("total" + keys[i], total[i]);
                resp.put("calc" + keys[i], calc[i]);
            }
            return resp;
        });
        s.api("update_profile", req -> {
            JSONObject m = req.member;
            Integer height, weight;
            try {
                height = Integer.valueOf(req.param("height").trim());
                weight = Integer.valueOf(req.param("weight").trim());
            } catch (RuntimeException e) {
                return FitmaxServer.fail(1, "Please enter your height and weight as whole numbers.");
            }
            m.put("real_name", req.has("real_name") ? req.param("real_name") : m.getString("real_name"));
            for (String key : new String[]{"gender", "country_code", "mobile"}) {
                if (req.has(key)) m.put(key, req.param(key));
            }
            m.put("height", height);
            m.put("weight", weight);
            if (req.has("birthday")) m.put("birthday", FitmaxServer.formatDate(req.date("birthday")));
            byte[] photo = req.files.get("photo");
            if (photo != null && photo.length > 0) m.put("photo", s.savePhoto(photo));
            JSONObject trainer = s.find("trainers", "rid", m.get("trainer"));
            if (trainer != null) {
                String[][] fields = {{"intro", "intro"}, {"qualifi", "qualification"}, {"areas", "area"},
                        {"awards", "award"}, {"interests", "interests"}, {"philo", "philo"}};
                for (String[] f : fields) {
                    if (req.params.containsKey(f[0])) trainer.put(f[1], req.param(f[0]));
                }
                if (photo != null && photo.length > 0) trainer.put("photo", m.getString("photo"));
            }
            JSONObject resp = AccountApi.profile(s, m);
            resp.put("message", "Your profile has been saved.");
            return resp;
        });
        s.api("update_member_setting", req -> {
            if (req.has("receive_push")) req.member.put("receive_push", yesNo(req.param("receive_push")));
            if (req.has("receive_email")) req.member.put("email_notify", yesNo(req.param("receive_email")));
            if (req.has("uom")) {
                int uom = req.intParam("uom", 0);
                if (uom != 0 && uom != 1) return FitmaxServer.fail(1, "Unknown unit of measurement.");
                req.member.put("uom", uom);
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("member", AccountApi.memberJson(req.member));
            return resp;
        });
        s.api("notification_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.table("notifications").size(); i++) {
                JSONObject n = s.table("notifications").getJSONObject(i);
                if (!n.containsKey("mid") || n.getString("mid").equals(req.member.getString("id"))) list.add(n);
            }
            list.sort((a, b) -> ((JSONObject) b).getString("createdt").compareTo(((JSONObject) a).getString("createdt")));
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
    }

    /** The member's records in a table. */
    private static List<JSONObject> mine(FitmaxServer s, String table, JSONObject member) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < s.table(table).size(); i++) {
            JSONObject row = s.table(table).getJSONObject(i);
            if (member.getString("id").equals(row.getString("mid"))) out.add(row);
        }
        return out;
    }

    private static boolean isClient(FitmaxServer s, JSONObject pt, JSONObject member) {
        if (member.getString("id").equals(pt.getString("mid"))) return true;
        JSONObject client = s.find("clients", "rid", pt.containsKey("client_rid") ? pt.get("client_rid") : pt.get("client"));
        String email = client != null ? client.getString("email") : pt.getString("email");
        return email != null && email.equalsIgnoreCase(member.getString("email"));
    }

    private static Date date(JSONObject row, String key) {
        String v = row.getString(key);
        return v == null || v.isEmpty() ? null : FitmaxServer.parseDate(v);
    }

    /** Whether the record starts on or after the period's start (no start: all time). */
    private static boolean from(JSONObject row, Date start) {
        Date d = date(row, "start");
        return start == null || d != null && !d.before(start);
    }

    private static int seconds(JSONObject row) {
        Date start = date(row, "start"), end = date(row, "end");
        return start == null || end == null ? 0 : (int) ((end.getTime() - start.getTime()) / 1000);
    }

    private static void add(int[] sum, int[] values) {
        for (int i = 0; i < sum.length; i++) sum[i] += values[i];
    }

    private static String yesNo(String v) {
        return "Y".equalsIgnoreCase(v) ? "Y" : "N";
    }
}
