package stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account and profile endpoints of the server stand-in.
 */
class UserEndpoints {
    /** A user as the app's UserInfoBean and NearbyBean read it. */
    static JsonObject profile(StandInServer.Call call, JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("token");
        profile.remove("mobile");
        profile.addProperty("avatar", call.url(user.get("avatar").getAsString()));
        return profile;
    }

    static void register(StandInServer server) {
        // The sign-in stand-in's door: the seeded account's token and uid.
        server.on("stub/signIn", call -> {
            JsonObject user = server.data.find("users", "mobile", call.param("mobile"));
            if (user == null) {
                throw new StandInServer.Bad("账号不存在");
            }
            Map<String, String> answer = new HashMap<>();
            answer.put("token", user.get("token").getAsString());
            answer.put("user_uid", user.get("uid").getAsString());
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
    }
}
