package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The meet and pond endpoints of the server stand-in.
 */
class HomeEndpoints {
    private static final Random RANDOM = new Random();

    static void register(StandInServer server) {
        // A random other user whose meet_city is that position of the meet grid (0 to 7).
        server.on("api/Third.Qingtian/random", call -> {
            JsonObject me = call.me();
            String position = call.param("position");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : server.data.table("users")) {
                JsonObject user = row.getAsJsonObject();
                if (user != me && user.has("meet_city") && position.equals(user.get("meet_city").getAsString())) {
                    found.add(user);
                }
            }
            if (found.isEmpty()) {
                throw new StandInServer.Bad("这座城市暂时还没有人");
            }
            return UserEndpoints.profile(call, found.get(RANDOM.nextInt(found.size())));
        });
    }
}
