/*
 * Part of the FitMax backend stand-in (see FitmaxServer): the class timetable, class bookings,
 * PT sessions and a trainer's clients.
 * At load the seeded classes (seed "classes", one slot a day) become timetable slots in "schedules"
 * for schedule_rules.weeks back and ahead of now; seed "class_bookings" and "pt_sessions" (days
 * relative to today) become "bookings" {rid, mid, schedule, status "A", start, end} and
 * "pt_classes" {rid, trainer, client, name, start, end, alert, location, note, status A|F|I}.
 * A cancelled booking is removed (its slot counts it in "canceled"); a cancelled PT session keeps
 * status "I". A member's PT sessions are those of the clients with the member's e-mail.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

class ScheduleApi {

    static void register(final FitmaxServer s) {
        seed(s);
        s.api("schedule_list", req -> {
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", schedules(s, req.member, x -> true));
            resp.put("clazzes", bookings(s, req.member, x -> true));
            resp.put("ptclazzes", memberPT(s, req.member, x -> true));
            return resp;
        });
        s.api("past_schedule_list", req -> {
            Date now = new Date();
            JSONObject resp = FitmaxServer.ok();
            resp.put("clazzes", bookings(s, req.member, b -> start(b).before(now)));
            resp.put("ptclazzes", memberPT(s, req.member, p -> start(p).before(now)));
            return resp;
        });
        s.api("class_booking_list", req -> {
            JSONObject schedule = s.find("schedules", "rid", req.param("schedule_rid"));
            if (schedule == null) return FitmaxServer.fail(1, "This class is not in the timetable.");
            JSONObject rules = s.db.getJSONObject("schedule_rules");
            JSONObject resp = FitmaxServer.ok();
            resp.put("late_cancellation", rules.getIntValue("late_cancellation"));
            resp.put("late_cancellation_message", rules.getString("late_cancellation_message"));
            resp.put("clazzes", bookings(s, req.member, b -> b.getIntValue("schedule") == schedule.getIntValue("rid")));
            resp.put("schedule", scheduleJson(s, schedule, null));
            return resp;
        });
        s.api("book_class", req -> {
            JSONObject schedule = s.find("schedules", "rid", req.param("schedule"));
            if (schedule == null) return FitmaxServer.fail(1, "This class is not in the timetable.");
            if (start(schedule).before(new Date())) return FitmaxServer.fail(2, "This class has already started.");
            if (booking(s, req.member, schedule) != null) return FitmaxServer.fail(3, "You have already booked this class.");
            if (booked(s, schedule) >= schedule.getIntValue("quota")) return FitmaxServer.fail(4, "Sorry, this class is full.");
            JSONObject b = new JSONObject();
            b.put("rid", s.newId());
            b.put("mid", req.member.getString("id"));
            b.put("schedule", schedule.getIntValue("rid"));
            b.put("status", "A");
            b.put("start", schedule.get("start"));
            b.put("end", schedule.get("end"));
            s.table("bookings").add(b);
            return message("You have booked " + clazz(s, schedule).getString("name") + ".");
        });
        s.api("cancel_class", req -> {
            JSONObject schedule = s.find("schedules", "rid", req.param("schedule"));
            JSONObject b = schedule == null ? null : booking(s, req.member, schedule);
            if (b == null) return FitmaxServer.fail(1, "You have not booked this class.");
            if (start(schedule).before(new Date())) return FitmaxServer.fail(2, "This class has already started.");
            s.table("bookings").remove(b);
            schedule.put("canceled", schedule.getIntValue("canceled") + 1);
            return message("Your booking is cancelled.");
        });
        s.api("trainer_schedule", req -> {
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", schedules(s, req.member, x -> x.getString("trainer").equals(req.param("trainer_rid"))));
            return resp;
        });
        s.api("pt_class_list", req -> {
            Integer trainer = req.member.getInteger("trainer");
            if (trainer == null) return FitmaxServer.fail(1, "Only trainers have PT sessions to list.");
            JSONArray list = new JSONArray();
            for (JSONObject p : sorted(s.table("pt_classes"))) {
                if (p.getIntValue("trainer") == trainer && !"I".equals(p.getString("status"))
                        && (!req.has("client_rid") || req.param("client_rid").equals(p.getString("client")))) {
                    list.add(ptJson(s, p));
                }
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("add_pt_class", req -> {
            JSONObject client = client(s, req, req.param("client_rid"));
            if (client == null) return FitmaxServer.fail(1, "Please select one of your clients.");
            if (!req.has("name") || req.date("start") == null || req.date("end") == null) {
                return FitmaxServer.fail(2, "Please fill in the name, start and end.");
            }
            boolean finished = "true".equals(req.param("finished"));
            JSONObject p = new JSONObject();
            p.put("rid", s.newId());
            p.put("trainer", req.member.getInteger("trainer"));
            p.put("client", client.getIntValue("rid"));
            p.put("status", finished ? "F" : "A");
            s.table("pt_classes").add(update(p, req, req.param("name")));
            return message(finished ? "The finished session is added." : "The appointment is added.");
        });
        s.api("edit_pt_class", req -> {
            JSONObject p = ptClass(s, req);
            if (p == null) return FitmaxServer.fail(1, "This appointment is not yours.");
            if (!"A".equals(p.getString("status"))) return FitmaxServer.fail(2, "Only active appointments can be changed.");
            update(p, req, req.has("name") ? req.param("name") : p.getString("name"));
            return message("The appointment is updated.");
        });
        s.api("cancel_pt_class", req -> {
            JSONObject p = ptClass(s, req);
            if (p == null) return FitmaxServer.fail(1, "This appointment is not yours.");
            p.put("status", "I");
            return message("The appointment is deleted.");
        });
        s.api("finish_pt_class", req -> {
            JSONObject p = s.find("pt_classes", "rid", req.param("rid"));
            if (p == null || (ptClass(s, req) == null && !memberEmail(req.member)
                    .equalsIgnoreCase(s.find("clients", "rid", p.get("client")).getString("email")))) {
                return FitmaxServer.fail(1, "This session is not yours.");
            }
            if (!"A".equals(p.getString("status"))) return FitmaxServer.fail(2, "This session is not active.");
            p.put("status", "F");
            return message("The session is finished.");
        });
        s.api("client_list", req -> {
            String name = req.has("name") ? req.param("name").toLowerCase(Locale.US) : null;
            String mobile = req.has("mobile") ? req.param("mobile") : null;
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < s.table("clients").size(); i++) {
                JSONObject c = s.table("clients").getJSONObject(i);
                if (c.getIntValue("trainer") == req.member.getIntValue("trainer") && !c.getBooleanValue("deleted")
                        && (name == null && mobile == null || name != null && c.getString("fullname").toLowerCase(Locale.US).contains(name)
                        || mobile != null && c.getString("mobile").contains(mobile))) {
                    found.add(c);
                }
            }
            found.sort(Comparator.comparing(c -> c.getString("fullname")));
            JSONArray list = new JSONArray();
            for (JSONObject c : found) list.add(clientJson(c));
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("client_register", req -> {
            if (req.member.getInteger("trainer") == null) return FitmaxServer.fail(1, "Only trainers keep clients.");
            JSONObject c = req.has("client_rid") ? client(s, req, req.param("client_rid")) : new JSONObject();
            if (c == null) return FitmaxServer.fail(2, "This client is not yours.");
            if (!req.has("fullname")) return FitmaxServer.fail(3, "Please enter the client name.");
            for (String key : new String[]{"fullname", "email", "gender", "country_code", "mobile", "note"}) {
                c.put(key, req.has(key) ? req.param(key) : "");
            }
            c.put("birthday", req.has("birthday") ? FitmaxServer.formatDate(req.date("birthday")) : null);
            byte[] photo = req.files.containsKey("photo") ? req.files.get("photo")
                    : req.has("photo") ? req.param("photo").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1) : null;
            if (photo != null) c.put("photo", s.savePhoto(photo));
            if (!c.containsKey("rid")) {
                c.put("rid", s.newId());
                c.put("trainer", req.member.getIntValue("trainer"));
                s.table("clients").add(c);
                return message("The client is added.");
            }
            return message("The client is updated.");
        });
        s.api("delete_client", req -> {
            JSONObject c = client(s, req, req.param("client_rid"));
            if (c == null) return FitmaxServer.fail(1, "This client is not yours.");
            c.put("deleted", true);
            return message("The client is deleted.");
        });
    }

    /** Makes the timetable, the bookings and the PT sessions of the seed, relative to now. */
    private static void seed(FitmaxServer s) {
        int weeks = s.db.getJSONObject("schedule_rules").getIntValue("weeks");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (int day = -7 * weeks; day <= 7 * weeks; day++) {
            for (int i = 0; i < s.table("classes").size(); i++) {
                JSONObject c = s.table("classes").getJSONObject(i);
                JSONObject slot = new JSONObject();
                slot.put("rid", s.newId());
                slot.put("clazz", c.getIntValue("rid"));
                slot.put("trainer", c.getIntValue("trainer"));
                slot.put("location", c.getString("location"));
                slot.put("quota", c.getIntValue("quota"));
                slot.put("cancel_duration", c.getString("cancel_duration"));
                slot.put("canceled", 0);
                times(slot, today, day, c);
                s.table("schedules").add(slot);
                for (int j = 0; j < s.table("class_bookings").size(); j++) {
                    JSONObject cb = s.table("class_bookings").getJSONObject(j);
                    if (cb.getIntValue("class") == c.getIntValue("rid") && (cb.get("day") == null || cb.getIntValue("day") == day)) {
                        JSONObject b = new JSONObject();
                        b.put("rid", s.newId());
                        b.put("mid", cb.getString("mid"));
                        b.put("schedule", slot.getIntValue("rid"));
                        b.put("status", "A");
                        b.put("start", slot.get("start"));
                        b.put("end", slot.get("end"));
                        s.table("bookings").add(b);
                    }
                }
            }
        }
        for (int i = 0; i < s.table("pt_sessions").size(); i++) {
            JSONObject seed = s.table("pt_sessions").getJSONObject(i);
            JSONObject p = new JSONObject();
            p.put("rid", s.newId());
            for (String key : new String[]{"trainer", "client", "name", "location", "status"}) p.put(key, seed.get(key));
            p.put("note", "");
            p.put("alert", -1);
            times(p, today, seed.getIntValue("day"), seed);
            s.table("pt_classes").add(p);
        }
    }

    private static void times(JSONObject into, Calendar today, int day, JSONObject seed) {
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DAY_OF_MONTH, day);
        String[] hm = seed.getString("time").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        into.put("start", FitmaxServer.formatDate(c.getTime()));
        c.add(Calendar.MINUTE, seed.getIntValue("minutes"));
        into.put("end", FitmaxServer.formatDate(c.getTime()));
    }

    private static JSONObject message(String message) {
        JSONObject resp = FitmaxServer.ok();
        resp.put("message", message);
        return resp;
    }

    static Date start(JSONObject row) {
        return FitmaxServer.parseDate(row.getString("start"));
    }

    private static List<JSONObject> sorted(JSONArray table) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) rows.add(table.getJSONObject(i));
        rows.sort(Comparator.comparing(ScheduleApi::start));
        return rows;
    }

    private static JSONObject clazz(FitmaxServer s, JSONObject schedule) {
        return s.find("classes", "rid", schedule.get("clazz"));
    }

    private static int booked(FitmaxServer s, JSONObject schedule) {
        int n = 0;
        for (int i = 0; i < s.table("bookings").size(); i++) {
            if (s.table("bookings").getJSONObject(i).getIntValue("schedule") == schedule.getIntValue("rid")) n++;
        }
        return n;
    }

    private static JSONObject booking(FitmaxServer s, JSONObject member, JSONObject schedule) {
        for (int i = 0; i < s.table("bookings").size(); i++) {
            JSONObject b = s.table("bookings").getJSONObject(i);
            if (b.getIntValue("schedule") == schedule.getIntValue("rid") && b.getString("mid").equals(member.getString("id"))) return b;
        }
        return null;
    }

    /** The timetable slots that pass the filter, each with the member's booking, if any. */
    private static JSONArray schedules(FitmaxServer s, JSONObject member, Predicate<JSONObject> filter) {
        JSONArray list = new JSONArray();
        for (JSONObject schedule : sorted(s.table("schedules"))) {
            if (filter.test(schedule)) list.add(scheduleJson(s, schedule, booking(s, member, schedule)));
        }
        return list;
    }

    private static JSONObject scheduleJson(FitmaxServer s, JSONObject schedule, JSONObject booking) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"rid", "start", "end", "location", "quota", "cancel_duration", "canceled"}) {
            json.put(key, schedule.get(key));
        }
        JSONObject clazz = (JSONObject) clazz(s, schedule).clone();
        clazz.put("photo", FitmaxServer.url(clazz.getString("photo")));
        clazz.put("thumb", clazz.get("photo"));
        json.put("clazz", clazz);
        json.put("trainer", AccountApi.trainerJson(s, s.find("trainers", "rid", schedule.get("trainer"))));
        json.put("booked", booked(s, schedule));
        json.put("noShow", 0);
        json.put("attended", 0);
        json.put("walkin", 0);
        if (booking != null) json.put("booking", bookingJson(booking, null));
        return json;
    }

    private static JSONObject bookingJson(JSONObject booking, JSONObject schedule) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"rid", "mid", "status"}) json.put(key, booking.get(key));
        json.put("remarks", "");
        if (schedule != null) json.put("schedule", schedule);
        return json;
    }

    private static JSONArray bookings(FitmaxServer s, JSONObject member, Predicate<JSONObject> filter) {
        JSONArray list = new JSONArray();
        for (JSONObject b : sorted(s.table("bookings"))) {
            if (b.getString("mid").equals(member.getString("id")) && filter.test(b)) {
                list.add(bookingJson(b, scheduleJson(s, s.find("schedules", "rid", b.get("schedule")), null)));
            }
        }
        return list;
    }

    private static String memberEmail(JSONObject member) {
        return member.getString("email") == null ? "" : member.getString("email");
    }

    /** The member's PT sessions that pass the filter: those of the clients with the member's e-mail. */
    private static JSONArray memberPT(FitmaxServer s, JSONObject member, Predicate<JSONObject> filter) {
        JSONArray list = new JSONArray();
        for (JSONObject p : sorted(s.table("pt_classes"))) {
            JSONObject c = s.find("clients", "rid", p.get("client"));
            if (!"I".equals(p.getString("status")) && memberEmail(member).equalsIgnoreCase(c.getString("email")) && filter.test(p)) {
                list.add(ptJson(s, p));
            }
        }
        return list;
    }

    /** The signed-in trainer's client with that rid, or null. */
    private static JSONObject client(FitmaxServer s, FitmaxServer.Request req, String rid) {
        JSONObject c = s.find("clients", "rid", rid);
        return c == null || c.getBooleanValue("deleted") || c.getIntValue("trainer") != req.member.getIntValue("trainer") ? null : c;
    }

    /** The signed-in trainer's PT session of the request's rid, or null. */
    private static JSONObject ptClass(FitmaxServer s, FitmaxServer.Request req) {
        JSONObject p = s.find("pt_classes", "rid", req.param("rid"));
        return p == null || req.member.getInteger("trainer") == null || p.getIntValue("trainer") != req.member.getIntValue("trainer") ? null : p;
    }

    private static JSONObject update(JSONObject p, FitmaxServer.Request req, String name) {
        p.put("name", name);
        if (req.has("start")) p.put("start", FitmaxServer.formatDate(req.date("start")));
        if (req.has("end")) p.put("end", FitmaxServer.formatDate(req.date("end")));
        p.put("alert", req.intParam("alert", -1));
        p.put("location", req.has("location") ? req.param("location") : "");
        p.put("note", req.has("note") ? req.param("note") : "");
        return p;
    }

    private static JSONObject clientJson(JSONObject c) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"rid", "fullname", "email", "country_code", "mobile", "gender", "birthday", "note"}) {
            json.put(key, c.get(key));
        }
        json.put("photo", FitmaxServer.url(c.getString("photo")));
        json.put("thumb", json.get("photo"));
        return json;
    }

    private static JSONObject ptJson(FitmaxServer s, JSONObject p) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"rid", "name", "note", "location", "start", "end", "alert", "status"}) {
            json.put(key, p.get(key));
        }
        json.put("trainer", AccountApi.trainerJson(s, s.find("trainers", "rid", p.get("trainer"))));
        json.put("client", clientJson(s.find("clients", "rid", p.get("client"))));
        return json;
    }
}
