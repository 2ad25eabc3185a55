package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The kb screens' endpoints of the server stand-in: a random nickname made of the table
 * nickname_words (an "adj" and a "noun" word), and the start of the caller's certification (the
 * rows {id, uid, status, create_at} of the table certifications; status "0" waits for review,
 * "1" has passed).
 */
class KbEndpoints {
    private static final Random RANDOM = new Random();

    static void register(StandInServer server) {
        // An adjective and a noun of the table, put together into a nickname no user has yet.
        server.on("api/user.info/getRandNickname", call -> {
            call.me();
            List<String> free = new ArrayList<>();
            for (JsonObject adj : server.data.where("nickname_words", "kind", "adj")) {
                for (JsonObject noun : server.data.where("nickname_words", "kind", "noun")) {
                    String nickname = adj.get("word").getAsString() + noun.get("word").getAsString();
                    if (server.data.find("users", "nickname", nickname) == null) {
                        free.add(nickname);
                    }
                }
            }
            if (free.isEmpty()) {
                throw new StandInServer.Bad("没有可用的昵称");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("nickname", free.get(RANDOM.nextInt(free.size())));
            return answer;
        });
        // Starts the caller's certification (a waiting row) and answers it; one already waiting
        // is answered again, one already passed is refused.
        server.on("api/User.Anchor/initCertification", call -> {
            String uid = UserEndpoints.uid(call.me());
            JsonObject row = server.data.find("certifications", "uid", uid);
            if (row != null && "1".equals(row.get("status").getAsString())) {
                throw new StandInServer.Bad("你已通过真人认证");
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", server.data.nextId("certifications", 1));
                row.addProperty("uid", uid);
                row.addProperty("status", "0");
                row.addProperty("create_at", UserEndpoints.now());
                server.data.table("certifications").add(row);
            }
            return row;
        });
    }
}
