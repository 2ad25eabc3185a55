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

    /** The users named by the field of those follow rows, newest follow first, each a profile. */
    private static JsonObject users(StandInServer.Call call, StandInServer server, List<JsonObject> follows, String field) {
        Collections.reverse(follows);
        JsonArray list = new JsonArray();
        for (JsonObject follow : follows) {
            JsonObject user = server.data.find("users", "uid", follow.get(field).getAsString());
            if (user != null) {
                list.add(UserEndpoints.profile(call, user));
            }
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
