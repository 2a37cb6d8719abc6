/*
 * Part of the FitMax backend stand-in (see FitmaxServer): the member's workouts, kept in table
 * "workouts" with their route. A route ("locations") travels as a JSON array of {"lat","lng"}.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class WorkoutApi {

    static void register(final FitmaxServer s) {
        s.api("add_workout", req -> {
            JSONObject w = new JSONObject();
            w.put("rid", s.newId());
            w.put("mid", req.member.getString("id"));
            w.put("act", req.param("act"));
            w.put("name", req.param("name"));
            w.put("note", req.param("note"));
            w.put("start", FitmaxServer.formatDate(req.date("start")));
            w.put("end", FitmaxServer.formatDate(req.date("end")));
            w.put("distance", req.intParam("distance", 0));
            w.put("duration", req.intParam("duration", 0));
            w.put("speed", req.doubleParam("speed", 0));
            w.put("calorie", req.intParam("calorie", 0));
            w.put("pace", req.doubleParam("pace", 0));
            w.put("score", req.intParam("score", 0));
            for (String key : new String[]{"regionCenterLat", "regionCenterLng", "regionSpanLat", "regionSpanLng"}) {
                w.put(key, req.doubleParam(key, 0));
            }
            w.put("locations", req.has("locations") ? JSON.parseArray(req.param("locations")) : new JSONArray());
            s.table("workouts").add(w);
            JSONObject resp = FitmaxServer.ok();
            JSONObject workout = new JSONObject();
            workout.put("rid", w.get("rid"));
            resp.put("workout", workout);
            return resp;
        });
        s.api("update_workout", req -> {
            JSONObject w = own(s, req);
            if (w == null) return FitmaxServer.fail(1, "This workout does not exist.");
            w.put("name", req.param("name"));
            w.put("note", req.param("note"));
            w.put("score", req.intParam("score", 0));
            return FitmaxServer.ok();
        });
        s.api("delete_workout", req -> {
            JSONObject w = own(s, req);
            if (w == null) return FitmaxServer.fail(1, "This workout does not exist.");
            s.table("workouts").remove(w);
            return FitmaxServer.ok();
        });
        s.api("workout_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = s.table("workouts").size() - 1; i >= 0; i--) {
                JSONObject w = s.table("workouts").getJSONObject(i);
                if (!w.getString("mid").equals(req.member.getString("id"))) continue;
                JSONObject item = (JSONObject) w.clone();
                item.remove("locations");
                item.put("share_link", FitmaxServer.HOST + "/workout/" + w.get("rid"));
                list.add(item);
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("workout_location_list", req -> {
            JSONObject w = own(s, req);
            if (w == null) return FitmaxServer.fail(1, "This workout does not exist.");
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", w.getJSONArray("locations"));
            return resp;
        });
    }

    /** The signed-in member's workout named by the "rid" parameter, or null. */
    private static JSONObject own(FitmaxServer s, FitmaxServer.Request req) {
        JSONObject w = s.find("workouts", "rid", req.param("rid"));
        return w != null && w.getString("mid").equals(req.member.getString("id")) ? w : null;
    }
}
