/* Part of the FitMax backend stand-in (see FitmaxServer): the feed, its likes and comments, and favourites. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Date;

class FeedApi {

    static void register(final FitmaxServer s) {
        s.api("feed_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.table("feeds").size(); i++) {
                list.add(feedJson(s, s.table("feeds").getJSONObject(i), req.member));
            }
            list.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("date")).reversed());
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("photo_comment_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.table("comments").size(); i++) {
                JSONObject c = s.table("comments").getJSONObject(i);
                if (isOf(c, req.param("photo_rid"), req.param("photo_type"))) list.add(commentJson(s, c));
            }
            list.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("createdt")).reversed());
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("like_photo", req -> {
            if (photo(s, req.param("photo_rid"), req.param("photo_type")) == null) return FitmaxServer.fail(1, "This item does not exist.");
            if (like(s, req.param("photo_rid"), req.param("photo_type"), req.member) == null) {
                JSONObject like = new JSONObject();
                like.put("photo_rid", Integer.parseInt(req.param("photo_rid")));
                like.put("photo_type", req.param("photo_type"));
                like.put("mid", req.member.getString("id"));
                s.table("likes").add(like);
            }
            return FitmaxServer.ok();
        });
        s.api("add_photo_comment", req -> {
            if (photo(s, req.param("photo_rid"), req.param("photo_type")) == null) return FitmaxServer.fail(1, "This item does not exist.");
            if (!req.has("content") || req.param("content").trim().isEmpty()) return FitmaxServer.fail(2, "Please write a comment.");
            JSONObject c = new JSONObject();
            c.put("rid", s.newId());
            c.put("photo_rid", Integer.parseInt(req.param("photo_rid")));
            c.put("photo_type", req.param("photo_type"));
            c.put("mid", req.member.getString("id"));
            c.put("content", req.param("content"));
            c.put("createdt", FitmaxServer.formatDate(new Date()));
            s.table("comments").add(c);
            return FitmaxServer.ok();
        });
        s.api("favorite_list", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.table("favorites").size(); i++) {
                JSONObject f = s.table("favorites").getJSONObject(i);
                if (f.getString("mid").equals(req.member.getString("id")) && f.getString("item_type").equals(req.param("item_type"))) {
                    list.add(favoriteJson(s, f, req.member));
                }
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("list", list);
            return resp;
        });
        s.api("favorite", req -> {
            JSONObject resp = FitmaxServer.ok();
            JSONObject f = favorite(s, req.param("item_rid"), req.param("item_type"), req.member);
            if (f != null) resp.put("favorite", favoriteJson(s, f, req.member));
            return resp;
        });
        s.api("add_favorite", req -> {
            if (item(s, req.param("item_rid"), req.param("item_type")) == null) return FitmaxServer.fail(1, "This item does not exist.");
            JSONObject f = favorite(s, req.param("item_rid"), req.param("item_type"), req.member);
            if (f == null) {
                f = new JSONObject();
                f.put("rid", s.newId());
                f.put("mid", req.member.getString("id"));
                f.put("item_type", req.param("item_type"));
                f.put("item_rid", Integer.parseInt(req.param("item_rid")));
                s.table("favorites").add(f);
            }
            JSONObject resp = FitmaxServer.ok();
            resp.put("favorite", favoriteJson(s, f, req.member));
            return resp;
        });
        s.api("delete_favorite", req -> {
            JSONObject f = s.find("favorites", "rid", req.param("favorite_rid"));
            if (f == null || !f.getString("mid").equals(req.member.getString("id"))) {
                return FitmaxServer.fail(1, "This favourite does not exist.");
            }
            s.table("favorites").remove(f);
            return FitmaxServer.ok();
        });
    }

    private static boolean isOf(JSONObject row, String photoRid, String photoType) {
        return row.getString("photo_rid").equals(photoRid) && row.getString("photo_type").equals(photoType);
    }

    /** The liked or commented item: only feeds ("F") take likes and comments. */
    private static JSONObject photo(FitmaxServer s, String rid, String type) {
        return "F".equals(type) ? s.find("feeds", "rid", rid) : null;
    }

    private static JSONObject like(FitmaxServer s, String rid, String type, JSONObject member) {
        for (int i = 0; i < s.table("likes").size(); i++) {
            JSONObject like = s.table("likes").getJSONObject(i);
            if (isOf(like, rid, type) && like.getString("mid").equals(member.getString("id"))) return like;
        }
        return null;
    }

    private static int count(FitmaxServer s, String table, String rid) {
        int n = 0;
        for (int i = 0; i < s.table(table).size(); i++) {
            if (isOf(s.table(table).getJSONObject(i), rid, "F")) n++;
        }
        return n;
    }

    /** The favourite item: a feed ("F") or a trainer ("T"). */
    private static JSONObject item(FitmaxServer s, String rid, String type) {
        return "F".equals(type) ? s.find("feeds", "rid", rid) : "T".equals(type) ? s.find("trainers", "rid", rid) : null;
    }

    private static JSONObject favorite(FitmaxServer s, String rid, String type, JSONObject member) {
        for (int i = 0; i < s.table("favorites").size(); i++) {
            JSONObject f = s.table("favorites").getJSONObject(i);
            if (f.getString("mid").equals(member.getString("id")) && f.getString("item_type").equals(type)
                    && f.getString("item_rid").equals(rid)) return f;
        }
        return null;
    }

    /** A feed as the member sees it: likes and comments counted, and whether they liked it or keep it as a favourite. */
    static JSONObject feedJson(FitmaxServer s, JSONObject feed, JSONObject member) {
        JSONObject json = (JSONObject) feed.clone();
        String rid = feed.getString("rid");
        json.put("cover", FitmaxServer.url(feed.getString("cover")));
        json.put("end_pic", FitmaxServer.url(feed.getString("end_pic")));
        JSONArray banners = new JSONArray();
        for (Object b : feed.getJSONArray("banners")) banners.add(FitmaxServer.url((String) b));
        json.put("banners", banners);
        json.put("likes", count(s, "likes", rid));
        json.put("liked", like(s, rid, "F", member) != null ? 1 : 0);
        json.put("comments", count(s, "comments", rid));
        JSONObject f = favorite(s, rid, "F", member);
        json.put("fav", f != null ? f.getIntValue("rid") : 0);
        return json;
    }

    private static JSONObject commentJson(FitmaxServer s, JSONObject comment) {
        JSONObject json = new JSONObject();
        JSONObject member = s.find("members", "id", comment.getString("mid"));
        json.put("rid", comment.get("rid"));
        json.put("createdt", comment.get("createdt"));
        json.put("content", comment.get("content"));
        json.put("member_id", comment.get("mid"));
        json.put("member_display_name", member.getString("real_name"));
        json.put("member_photo", FitmaxServer.url(member.getString("photo")));
        return json;
    }

    private static JSONObject favoriteJson(FitmaxServer s, JSONObject f, JSONObject member) {
        JSONObject json = new JSONObject();
        json.put("rid", f.get("rid"));
        json.put("item_type", f.get("item_type"));
        JSONObject item = item(s, f.getString("item_rid"), f.getString("item_type"));
        if ("F".equals(f.getString("item_type"))) {
            JSONObject feed = feedJson(s, item, member);
            json.put("item_name", feed.get("title"));
            json.put("item_subtitle", feed.get("subtitle"));
            json.put("img_url", feed.get("cover"));
            json.put("feed", feed);
        } else {
            JSONObject trainer = AccountApi.trainerJson(s, item);
            json.put("item_name", trainer.get("fullname"));
            json.put("item_subtitle", trainer.getJSONObject("type").get("name"));
            json.put("img_url", trainer.get("thumb"));
            json.put("trainer", trainer);
        }
        return json;
    }
}
