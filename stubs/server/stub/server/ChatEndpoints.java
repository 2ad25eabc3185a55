package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The private chat endpoints of the server stand-in. Table: chats {id, uid, to_uid, content,
 * create_at}, one row a message from uid to to_uid.
 */
class ChatEndpoints {
    /** The messages between the two users, oldest first. */
    static List<JsonObject> between(StandInServer server, String a, String b) {
        List<JsonObject> messages = new ArrayList<>(server.data.where("chats", "uid", a, "to_uid", b));
        messages.addAll(server.data.where("chats", "uid", b, "to_uid", a));
        messages.sort(Comparator.comparingLong(MomentEndpoints::id));
        return messages;
    }

    /**
     * A message as the app's ChatMsgBean reads it: the profile of uid (the sender; in the
     * conversation list, the other user) and the text.
     */
    static JsonObject shown(StandInServer.Call call, StandInServer server, JsonObject message, String uid) {
        JsonObject shown = UserEndpoints.profile(call, UserEndpoints.user(server, uid));
        shown.add("message", message.get("content"));
        shown.add("create_at", message.get("create_at"));
        return shown;
    }

    static void register(StandInServer server) {
        // The caller's conversations, the one with the newest message first: the other user and
        // that last message.
        server.on("api/Third.Chat/lists", call -> {
            String me = UserEndpoints.uid(call.me());
            Map<String, JsonObject> last = new LinkedHashMap<>();
            List<JsonObject> messages = new ArrayList<>(server.data.where("chats", "uid", me));
            messages.addAll(server.data.where("chats", "to_uid", me));
            messages.sort(Comparator.comparingLong(MomentEndpoints::id).reversed());
            for (JsonObject message : messages) {
                String other = me.equals(message.get("uid").getAsString()) ? message.get("to_uid").getAsString() : message.get("uid").getAsString();
                last.putIfAbsent(other, message);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> entry : last.entrySet()) {
                list.add(shown(call, server, entry.getValue(), entry.getKey()));
            }
            return HomeEndpoints.listOf(list);
        });
        // The messages between the caller and to_uid, oldest first, each with its sender.
        server.on("api/Third.Chat/history", call -> {
            String me = UserEndpoints.uid(call.me());
            String other = UserEndpoints.uid(UserEndpoints.user(server, call.param("to_uid")));
            JsonArray list = new JsonArray();
            for (JsonObject message : between(server, me, other)) {
                list.add(shown(call, server, message, message.get("uid").getAsString()));
            }
            return HomeEndpoints.listOf(list);
        });
        server.on("api/Third.Chat/send", call -> {
            String me = UserEndpoints.uid(call.me());
            String other = UserEndpoints.uid(UserEndpoints.user(server, call.param("to_uid")));
            if (me.equals(other)) {
                throw new StandInServer.Bad("不能给自己发消息");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", server.data.nextId("chats", 6001));
            message.addProperty("uid", me);
            message.addProperty("to_uid", other);
            message.addProperty("content", call.param("content"));
            message.addProperty("create_at", UserEndpoints.now());
            server.data.table("chats").add(message);
            return shown(call, server, message, me);
        });
    }
}
