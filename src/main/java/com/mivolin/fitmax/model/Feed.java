/*
 * A feed post copied from a fastjson object: text and image fields, engagement counters, a date
 * and a list of banner strings. Only setProperty fills it, and the class is Serializable so a
 * whole post can be serialized.
 */
package com.mivolin.fitmax.model;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Util;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Feed implements Serializable {

    public Integer rid;
    public String title, subtitle, subtitle2, author, titleColor, innerTitle,
        innerSubtitle, content, cover, shareLink, endPic;
    public int likes, liked, comments, shares, fav;
    public Date date;
    /**
     * banners is replaced as a whole on each setProperty call, not merged.
     */
    public List<String> banners;

    public Feed() {}

    public Feed(JSONObject json) {
        this();
        setProperty(json);
    }

    /**
     * The counters likes, liked, comments, shares and fav use getIntValue and read 0 when missing,
     * while string fields read null. The date goes through Util.getJsonDate and banners through
     * Util.getStringList.
     */
    public void setProperty(JSONObject json) {
        if (json != null) {
            rid = json.getInteger("rid");
            title = json.getString("title");
            subtitle = json.getString("subtitle");
            subtitle2 = json.getString("subtitle2");
            titleColor = json.getString("title_color");
            innerTitle = json.getString("inner_title");
            innerSubtitle = json.getString("inner_subtitle");
            author = json.getString("author");
            date = Util.getJsonDate(json, "date");
            content = json.getString("content");
            likes = json.getIntValue("likes");
            liked = json.getIntValue("liked");
            cover = json.getString("cover");
            endPic = json.getString("end_pic");
            banners = Util.getStringList(json, "banners");
            fav = json.getIntValue("fav");
            comments = json.getIntValue("comments");
            shareLink = json.getString("share_link");
            shares = json.getIntValue("shares");
        }
    }

}
