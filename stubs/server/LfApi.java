/*
 * Part of the FitMax backend stand-in (see FitmaxServer): the Life Fitness side.
 * Stand-in for the LF cloud's licence check (developer_service/validate_license under the LF SDK's
 * ENVIRONMENT base, http://vtqa.lfconnect.example/api/), reached like the app's backend through the
 * proxy setting. It holds no licence, so it refuses every key; the SDK's own rules decide what follows.
 */
package server;

import com.alibaba.fastjson.JSONObject;

class LfApi {

    static void register(final FitmaxServer s) {
        s.openApi("developer_service/validate_license", req -> {
            JSONObject check = new JSONObject();
            check.put("licenseKey", req.param("licenseKey"));
            check.put("time", FitmaxServer.formatDate(new java.util.Date()));
            s.table("lf_license_checks").add(check);
            JSONObject resp = new JSONObject();
            resp.put("status", "1");
            resp.put("message", "License key not valid");
            return resp;
        });
    }
}
