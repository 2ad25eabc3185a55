package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The mine tab's endpoints of the server stand-in: whom a user follows, who follows them (the
 * rows {uid, to_uid} of the table follows that api/User.Attention/add and del make), and the
 * update of the caller's profile.
 */
class MineEndpoints {
    /** The profile fields api/User.Info/update takes; the app's callers send these. */
    private static final List<String> EDITABLE = Arrays.asList("nickname", "avatar", "sex", "birthday", "user_tags");

    /**
     * The users named by the field of those follow rows, newest follow first, each a profile with
     * its uid as the _request_id cursor. Sent a _request_id other than "0", the list goes on after
     * that user; sent _rows, it holds at most that many.
     */
    private static JsonObject users(StandInServer.Call call, StandInServer server, List<JsonObject> follows, String field) {
        String cursor = call.optional("_request_id", "0");
        long rows = call.params.containsKey("_rows") ? MomentEndpoints.number(call, "_rows") : Long.MAX_VALUE;
        if (rows <= 0) {
            throw new StandInServer.Bad("参数 _rows 必须大于 0");
        }
        Collections.reverse(follows);
        boolean after = "0".equals(cursor);
        JsonArray list = new JsonArray();
        for (JsonObject follow : follows) {
            String uid = follow.get(field).getAsString();
            JsonObject user = server.data.find("users", "uid", uid);
            if (after && user != null && list.size() < rows) {
                JsonObject item = UserEndpoints.profile(call, user);
                item.addProperty("_request_id", uid);
                list.add(item);
            }
            after |= uid.equals(cursor);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    static void register(StandInServer server) {
        // Whom to_uid (default the caller) follows.
        server.on("api/User.Attention/lists", call -> {
            JsonObject user = UserEndpoints.user(server, call.optional("to_uid", UserEndpoints.uid(call.me())));
            return users(call, server, server.data.where("follows", "uid", UserEndpoints.uid(user)), "to_uid");
        });
        // Who follows to_uid (default the caller).
        server.on("api/User.Attention/fans", call -> {
            JsonObject user = UserEndpoints.user(server, call.optional("to_uid", UserEndpoints.uid(call.me())));
            return users(call, server, server.data.where("follows", "to_uid", UserEndpoints.uid(user)), "uid");
        });
        // Sets the sent fields of the caller's profile and answers the profile; an empty nickname is refused.
        server.on("api/User.Info/update", call -> {
            JsonObject me = call.me();
            String nickname = call.params.get("nickname");
            if (nickname != null && nickname.trim().isEmpty()) {
                throw new StandInServer.Bad("昵称不能为空");
            }
            for (String field : EDITABLE) {
                String value = call.params.get(field);
                if (value != null) {
                    me.addProperty(field, "avatar".equals(field) ? call.keyOf(value) : value.trim());
                }
            }
            return UserEndpoints.profile(call, me);
        });
    }
}
