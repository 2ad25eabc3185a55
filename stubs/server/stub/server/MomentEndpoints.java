package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The moment endpoints of the server stand-in: the feed, posting, deleting, likes and comments.
 * Tables: moments {id, uid, content, cate_id, create_at, imgs (object keys or URLs), video_url},
 * loves {moments_id, uid}, comments {id, moments_id, uid, content, create_at}.
 */
class MomentEndpoints {
    private static final Set<String> CATEGORIES = new HashSet<>(Arrays.asList("1", "2", "3"));

    static long id(JsonObject row) {
        return Long.parseLong(row.get("id").getAsString());
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Copies the author's or commenter's avatar, nickname, sex and age into the answer. */
    static void author(StandInServer.Call call, StandInServer server, JsonObject into, String uid) {
        JsonObject user = server.data.find("users", "uid", uid);
        into.addProperty("avatar", user == null ? "" : call.link(text(user, "avatar")));
        into.addProperty("nickname", user == null ? "" : text(user, "nickname"));
        into.addProperty("sex", user == null ? "" : text(user, "sex"));
        into.addProperty("age", user == null ? "" : text(user, "age"));
    }

    /** A comment as the app's CommentBean reads it. */
    static JsonObject comment(StandInServer.Call call, StandInServer server, JsonObject row) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", text(row, "id"));
        comment.addProperty("uid", text(row, "uid"));
        author(call, server, comment, text(row, "uid"));
        comment.addProperty("content", text(row, "content"));
        comment.addProperty("create_at", text(row, "create_at"));
        return comment;
    }

    /** A moment as the app's MomentsListBean.ListBean reads it, seen by the caller me. */
    static JsonObject moment(StandInServer.Call call, StandInServer server, JsonObject me, JsonObject row) {
        String id = text(row, "id");
        String uid = text(row, "uid");
        JsonObject moment = new JsonObject();
        moment.addProperty("id", id);
        moment.addProperty("uid", uid);
        author(call, server, moment, uid);
        moment.addProperty("content", text(row, "content"));
        moment.addProperty("create_at", text(row, "create_at"));
        moment.addProperty("cate_id", text(row, "cate_id"));
        moment.addProperty("is_love", server.data.first("loves", "moments_id", id, "uid", UserEndpoints.uid(me)) == null ? "0" : "1");
        moment.addProperty("love_count", String.valueOf(server.data.where("loves", "moments_id", id).size()));
        List<JsonObject> comments = server.data.where("comments", "moments_id", id);
        comments.sort(Comparator.comparing((JsonObject c) -> text(c, "create_at")).thenComparingLong(MomentEndpoints::id));
        moment.addProperty("comment_num", String.valueOf(comments.size()));
        moment.addProperty("is_attention", server.data.first("follows", "uid", UserEndpoints.uid(me), "to_uid", uid) == null ? "0" : "1");
        moment.addProperty("video_url", call.link(text(row, "video_url")));
        moment.addProperty("_request_id", id);
        JsonArray imgs = new JsonArray();
        if (row.has("imgs") && row.get("imgs").isJsonArray()) {
            for (JsonElement img : row.getAsJsonArray("imgs")) {
                imgs.add(call.link(img.getAsString()));
            }
        }
        moment.add("imgs", imgs);
        JsonArray list = new JsonArray();
        for (JsonObject each : comments) {
            list.add(comment(call, server, each));
        }
        moment.add("comment", list);
        return moment;
    }

    /** The moment named by the moments_id parameter, or Bad. */
    static JsonObject find(StandInServer server, StandInServer.Call call) {
        JsonObject row = server.data.find("moments", "id", call.param("moments_id"));
        if (row == null) {
            throw new StandInServer.Bad("动态不存在");
        }
        return row;
    }

    static long number(StandInServer.Call call, String name) {
        try {
            return Long.parseLong(call.param(name).trim());
        } catch (NumberFormatException e) {
            throw new StandInServer.Bad("参数 " + name + " 不是数字");
        }
    }

    static Map<String, String> loveCount(StandInServer server, JsonObject row) {
        Map<String, String> answer = new HashMap<>();
        answer.put("love_count", String.valueOf(server.data.where("loves", "moments_id", text(row, "id")).size()));
        return answer;
    }

    static void register(StandInServer server) {
        // A page of moments, newest first: _request_id "0" for the first page, else the last id seen;
        // _rows the page size; optional cate_id (one or several, comma-separated) and to_uid.
        server.on("api/Third.Moments/listMoments", call -> {
            JsonObject me = call.me();
            long cursor = number(call, "_request_id");
            long rows = number(call, "_rows");
            if (rows <= 0) {
                throw new StandInServer.Bad("参数 _rows 必须大于 0");
            }
            String cates = call.optional("cate_id", null);
            Set<String> wanted = cates == null ? null : new HashSet<>();
            if (cates != null) {
                for (String cate : cates.split(",")) {
                    if (!cate.trim().isEmpty()) {
                        wanted.add(cate.trim());
                    }
                }
            }
            String toUid = call.optional("to_uid", null);
            if (toUid != null) {
                UserEndpoints.user(server, toUid);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : server.data.table("moments")) {
                JsonObject row = element.getAsJsonObject();
                if ((cursor == 0 || id(row) < cursor)
                        && (wanted == null || wanted.contains(text(row, "cate_id")))
                        && (toUid == null || toUid.equals(text(row, "uid")))) {
                    found.add(row);
                }
            }
            found.sort(Comparator.comparingLong(MomentEndpoints::id).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject row : found.subList(0, (int) Math.min(rows, found.size()))) {
                list.add(moment(call, server, me, row));
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        // The caller posts a moment: content, cate_id, imgs (comma-separated URLs, may be empty).
        server.on("api/Third.Moments/addMoments", call -> {
            JsonObject me = call.me();
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new StandInServer.Bad("请输入动态内容");
            }
            String cate = call.param("cate_id");
            if (!CATEGORIES.contains(cate)) {
                throw new StandInServer.Bad("分类不存在");
            }
            JsonArray imgs = new JsonArray();
            for (String img : call.optional("imgs", "").split(",")) {
                if (!img.trim().isEmpty()) {
                    imgs.add(call.keyOf(img.trim()));
                }
            }
            String video = call.optional("video_url", "").trim();
            JsonObject row = new JsonObject();
            row.addProperty("id", server.data.nextId("moments", 2001));
            row.addProperty("uid", UserEndpoints.uid(me));
            row.addProperty("content", content);
            row.addProperty("cate_id", cate);
            row.addProperty("create_at", UserEndpoints.now());
            row.add("imgs", imgs);
            row.addProperty("video_url", video.isEmpty() ? "" : call.keyOf(video));
            server.data.table("moments").add(row);
            return moment(call, server, me, row);
        });
        // The caller deletes one of their own moments, with its likes and comments.
        server.on("api/Third.Moments/delMoments", call -> {
            JsonObject me = call.me();
            JsonObject row = find(server, call);
            if (!UserEndpoints.uid(me).equals(text(row, "uid"))) {
                throw new StandInServer.Bad("只能删除自己的动态");
            }
            String id = text(row, "id");
            server.data.remove("moments", "id", id);
            server.data.remove("loves", "moments_id", id);
            server.data.remove("comments", "moments_id", id);
            return null;
        });
        // The caller likes a moment; answers its like count.
        server.on("api/Third.Moments/love", call -> {
            JsonObject me = call.me();
            JsonObject row = find(server, call);
            if (server.data.first("loves", "moments_id", text(row, "id"), "uid", UserEndpoints.uid(me)) != null) {
                throw new StandInServer.Bad("已经点过赞了");
            }
            JsonObject love = new JsonObject();
            love.addProperty("moments_id", text(row, "id"));
            love.addProperty("uid", UserEndpoints.uid(me));
            server.data.table("loves").add(love);
            return loveCount(server, row);
        });
        // The caller takes back their like; answers the like count.
        server.on("api/Third.Moments/cancellove", call -> {
            JsonObject me = call.me();
            JsonObject row = find(server, call);
            if (server.data.remove("loves", "moments_id", text(row, "id"), "uid", UserEndpoints.uid(me)) == 0) {
                throw new StandInServer.Bad("还没有点赞");
            }
            return loveCount(server, row);
        });
        // The caller comments on a moment; answers the new comment.
        server.on("api/Third.Moments/addComment", call -> {
            JsonObject me = call.me();
            JsonObject row = find(server, call);
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new StandInServer.Bad("评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", server.data.nextId("comments", 3001));
            comment.addProperty("moments_id", text(row, "id"));
            comment.addProperty("uid", UserEndpoints.uid(me));
            comment.addProperty("content", content);
            comment.addProperty("create_at", UserEndpoints.now());
            server.data.table("comments").add(comment);
            return comment(call, server, comment);
        });
    }
}
