package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account, profile, follow and report endpoints of the server stand-in.
 */
class UserEndpoints {
    /** A user as the app's UserInfoBean and NearbyBean read it. */
    static JsonObject profile(StandInServer.Call call, JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("token");
        profile.remove("mobile");
        profile.addProperty("avatar", call.link(user.has("avatar") ? user.get("avatar").getAsString() : ""));
        return profile;
    }

    /** The user of that uid, or Bad("用户不存在"). */
    static JsonObject user(StandInServer server, String uid) {
        JsonObject user = server.data.find("users", "uid", uid);
        if (user == null) {
            throw new StandInServer.Bad("用户不存在");
        }
        return user;
    }

    static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** "1" if the user follows the other, else "0". */
    static String follows(StandInServer server, JsonObject user, JsonObject other) {
        return server.data.first("follows", "uid", uid(user), "to_uid", uid(other)) == null ? "0" : "1";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static void register(StandInServer server) {
        // The sign-in stand-in's door: the seeded account's token, uid and user type (its sex).
        server.on("stub/signIn", call -> {
            JsonObject user = server.data.find("users", "mobile", call.param("mobile"));
            if (user == null) {
                throw new StandInServer.Bad("账号不存在");
            }
            Map<String, String> answer = new HashMap<>();
            answer.put("token", user.get("token").getAsString());
            answer.put("user_uid", user.get("uid").getAsString());
            answer.put("userType", user.get("sex").getAsString());
            return answer;
        });
        server.on("api/User.Info/setSex", call -> {
            JsonObject me = call.me();
            String sex = call.param("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) {
                throw new StandInServer.Bad("性别只能是 1 或 2");
            }
            me.addProperty("sex", sex);
            return null;
        });
        // A user's profile (to_uid, default the caller) with the counts and whether the caller follows them.
        server.on("api/User.Info/getInfo", call -> {
            JsonObject me = call.me();
            JsonObject user = user(server, call.optional("to_uid", uid(me)));
            JsonObject info = profile(call, user);
            info.addProperty("attention_count", String.valueOf(server.data.where("follows", "uid", uid(user)).size()));
            info.addProperty("fans_count", String.valueOf(server.data.where("follows", "to_uid", uid(user)).size()));
            info.addProperty("album_count", String.valueOf(server.data.where("albums", "uid", uid(user)).size()));
            info.addProperty("relation_attention", follows(server, me, user));
            return info;
        });
        // A page of a user's album (to_uid, default the caller), newest first, by the _request_id cursor.
        server.on("api/User.Album/lists", call -> {
            JsonObject user = user(server, call.optional("to_uid", uid(call.me())));
            long cursor = MomentEndpoints.number(call, "_request_id");
            long rows = MomentEndpoints.number(call, "_rows");
            List<JsonObject> photos = server.data.where("albums", "uid", uid(user));
            photos.sort(Comparator.comparingLong(MomentEndpoints::id).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject photo : photos) {
                if ((cursor == 0 || MomentEndpoints.id(photo) < cursor) && list.size() < rows) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", photo.get("id").getAsString());
                    item.addProperty("image_url", call.url(photo.get("image").getAsString()));
                    list.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        // The caller follows to_uid.
        server.on("api/User.Attention/add", call -> {
            JsonObject me = call.me();
            JsonObject user = user(server, call.param("to_uid"));
            if (user == me) {
                throw new StandInServer.Bad("不能关注自己");
            }
            if ("1".equals(follows(server, me, user))) {
                throw new StandInServer.Bad("已经关注过了");
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("uid", uid(me));
            follow.addProperty("to_uid", uid(user));
            server.data.table("follows").add(follow);
            return null;
        });
        // The caller stops following to_uid.
        server.on("api/User.Attention/del", call -> {
            JsonObject me = call.me();
            JsonObject user = user(server, call.param("to_uid"));
            if (server.data.remove("follows", "uid", uid(me), "to_uid", uid(user)) == 0) {
                throw new StandInServer.Bad("还没有关注该用户");
            }
            return null;
        });
        // The caller reports to_uid with a reason.
        server.on("api/User.Complain/add", call -> {
            JsonObject me = call.me();
            JsonObject user = user(server, call.param("to_uid"));
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new StandInServer.Bad("请填写举报原因");
            }
            if (user == me) {
                throw new StandInServer.Bad("不能举报自己");
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("id", server.data.nextId("complaints", 1));
            complaint.addProperty("uid", uid(me));
            complaint.addProperty("to_uid", uid(user));
            complaint.addProperty("content", content);
            complaint.addProperty("create_at", now());
            server.data.table("complaints").add(complaint);
            return null;
        });
    }
}
