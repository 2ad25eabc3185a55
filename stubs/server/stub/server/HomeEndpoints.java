package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The meet and pond endpoints of the server stand-in. Tables: places {uid, lat, lng, pond (the
 * pond categories the user shows in)}, room_messages {id, uid, message, create_at} (the public chat
 * room), greetings {uid, to_uid, create_at}.
 */
class HomeEndpoints {
    private static final Random RANDOM = new Random();

    static JsonObject listOf(JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** Great-circle distance between two places, in km. */
    static double kilometres(JsonObject a, JsonObject b) {
        if (a == null) {
            return 0;
        }
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return 6371 * Math.acos(Math.min(1, cos));
    }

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
        // The other users near the caller, nearest first: optional cate (pond category), sex ("1",
        // "2"; "" or "0" for all) and age ("min,max"; "" or "0" for all).
        server.on("api/Home.Citywide/lists", call -> {
            JsonObject me = call.me();
            String cate = call.optional("cate", "");
            String sex = call.optional("sex", "0");
            String[] ages = call.optional("age", "0").split(",");
            if (!"0".equals(ages[0]) && ages.length != 2) {
                throw new StandInServer.Bad("年龄范围应为 最小,最大");
            }
            JsonObject here = server.data.find("places", "uid", UserEndpoints.uid(me));
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement row : server.data.table("users")) {
                JsonObject user = row.getAsJsonObject();
                JsonObject place = server.data.find("places", "uid", UserEndpoints.uid(user));
                int age = Integer.parseInt(user.get("age").getAsString());
                if (user != me && place != null
                        && (cate.isEmpty() || place.getAsJsonArray("pond").contains(new JsonPrimitive(cate)))
                        && ("0".equals(sex) || sex.equals(user.get("sex").getAsString()))
                        && ("0".equals(ages[0]) || age >= Integer.parseInt(ages[0]) && age <= Integer.parseInt(ages[1]))) {
                    JsonObject nearby = UserEndpoints.profile(call, user);
                    nearby.addProperty("km", kilometres(here, place));
                    near.add(nearby);
                }
            }
            near.sort(Comparator.comparingDouble(user -> user.get("km").getAsDouble()));
            JsonArray list = new JsonArray();
            for (JsonObject nearby : near.subList(0, (int) Math.min(near.size(), MomentEndpoints.number(call, "_rows")))) {
                nearby.addProperty("distance", String.format("%.1fkm", nearby.remove("km").getAsDouble()));
                list.add(nearby);
            }
            return listOf(list);
        });
        // The public room: the latest 50 messages, newest first.
        server.on("api/Third.Liaotianbei/history", call -> {
            call.me();
            List<JsonObject> messages = server.data.where("room_messages");
            messages.sort(Comparator.comparingLong(MomentEndpoints::id).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject message : messages.subList(0, Math.min(50, messages.size()))) {
                JsonObject shown = UserEndpoints.profile(call, server.data.find("users", "uid", message.get("uid").getAsString()));
                shown.add("id", message.get("id"));
                shown.add("message", message.get("message"));
                shown.add("create_at", message.get("create_at"));
                list.add(shown);
            }
            return listOf(list);
        });
        server.on("api/Third.Liaotianbei/send", call -> {
            JsonObject message = new JsonObject();
            message.addProperty("id", server.data.nextId("room_messages", 5001));
            message.addProperty("uid", UserEndpoints.uid(call.me()));
            message.addProperty("message", call.param("message"));
            message.addProperty("create_at", UserEndpoints.now());
            server.data.table("room_messages").add(message);
            return null;
        });
        // A greeting from the caller to each of the comma-separated uids.
        server.on("api/Third.Liaotianbei/hi", call -> {
            JsonObject me = call.me();
            List<JsonObject> to = new ArrayList<>();
            for (String uid : call.param("uids").split(",")) {
                to.add(UserEndpoints.user(server, uid.trim()));
            }
            for (JsonObject user : to) {
                JsonObject greeting = new JsonObject();
                greeting.addProperty("uid", UserEndpoints.uid(me));
                greeting.addProperty("to_uid", UserEndpoints.uid(user));
                greeting.addProperty("create_at", UserEndpoints.now());
                server.data.table("greetings").add(greeting);
            }
            return null;
        });
    }
}
