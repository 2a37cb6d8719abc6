/* Part of the FitMax backend stand-in (see FitmaxServer): Home's banner ads and the app's log. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

class HomeApi {

    static void register(final FitmaxServer s) {
        s.api("ad_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.table("ads").size(); i++) {
                JSONObject ad = (JSONObject) s.table("ads").getJSONObject(i).clone();
                if (ad.getIntValue("pos") != req.intParam("pos", 1)) continue;
                ad.put("fimg", FitmaxServer.url(ad.getString("fimg")));
                ad.put("timg", FitmaxServer.url(ad.getString("timg")));
                list.add(ad);
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            resp.put("inv", s.db.getIntValue("ad_interval"));
            return resp;
        });
        s.openApi("app_log2", req -> {
            JSONObject log = new JSONObject();
            log.put("mid", req.param("mid"));
            log.put("device_id", req.param("device_id"));
            log.put("action", req.param("action"));
            log.put("log", req.param("log"));
            log.put("time", FitmaxServer.formatDate(new Date()));
            s.table("app_logs").add(log);
            return FitmaxServer.ok();
        });
    }
}
