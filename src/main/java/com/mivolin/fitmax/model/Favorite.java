/*
 * A favorite item carrying display text and an image URL, plus an optional nested Feed or Trainer
 * built from the matching sub-objects.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;

public class Favorite {

    public long rid;
    public String title, subtitle, type, image;
    public Feed feed;
    public Trainer trainer;

    public Favorite() {}

    public Favorite(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * rid uses getLongValue, so it is 0 when absent. feed and trainer are only built when their
     * keys hold objects; otherwise they keep their prior value.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getLongValue("rid");
            title = json.getString("item_name");
            subtitle = json.getString("item_subtitle");
            type = json.getString("item_type");
            image = json.getString("img_url");

            JSONObject o = json.getJSONObject("feed");
            if (o != null) {
                feed = new Feed(o);
            }

            o = json.getJSONObject("trainer");
            if (o != null) {
                trainer = new Trainer(o);
            }
        }
    }
}
