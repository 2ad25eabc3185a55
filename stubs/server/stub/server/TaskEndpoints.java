package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The task centres' endpoints of the server stand-in. The table tasks holds the tasks (version
 * v3 or v4, cate, for v4 the sex they are meant for, none for both), task_status the status a
 * user has reached in one ("0" when no row: to do; "1" done; for v4 "2" rewarded). The V3 level
 * follows the experience of the user's done v3 tasks through task_levels. The table signins
 * holds a user's sign-in week (continuous days, whether today is signed and its reward
 * claimed), signin_rewards the points of each day of the week.
 */
class TaskEndpoints {
    private static final int WEEK = 7;

    static String status(StandInServer server, String uid, String type) {
        JsonObject row = server.data.first("task_status", "uid", uid, "type", type);
        return row == null ? "0" : row.get("status").getAsString();
    }

    private static void setStatus(StandInServer server, String uid, String type, String status) {
        JsonObject row = server.data.first("task_status", "uid", uid, "type", type);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("type", type);
            server.data.table("task_status").add(row);
        }
        row.addProperty("status", status);
    }

    /** The tasks of that version and cate meant for that sex (null: any), by id. */
    private static List<JsonObject> tasks(StandInServer server, String version, String cate, String sex) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : server.data.where("tasks", "version", version, "cate", cate)) {
            if (sex == null || !task.has("sex") || sex.equals(task.get("sex").getAsString())) {
                found.add(task);
            }
        }
        found.sort(Comparator.comparingLong(MomentEndpoints::id));
        return found;
    }

    /** The caller's tasks after the _request_id cursor (a task id, "0" from the start), at most _rows. */
    private static JsonObject page(StandInServer.Call call, StandInServer server, List<JsonObject> tasks, String uid) {
        long cursor = MomentEndpoints.number(call, "_request_id");
        long rows = MomentEndpoints.number(call, "_rows");
        if (rows <= 0) {
            throw new StandInServer.Bad("参数 _rows 必须大于 0");
        }
        boolean after = cursor == 0;
        JsonArray list = new JsonArray();
        for (JsonObject task : tasks) {
            if (after && list.size() < rows) {
                JsonObject item = new JsonObject();
                item.addProperty("_request_id", task.get("id").getAsString());
                for (String field : new String[]{"type", "title", "desc", "reward"}) {
                    item.addProperty(field, task.get(field).getAsString());
                }
                item.addProperty("status", status(server, uid, task.get("type").getAsString()));
                list.add(item);
            }
            after |= MomentEndpoints.id(task) == cursor;
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** The level the experience of the user's done v3 tasks reaches and the way to the next. */
    private static JsonObject level(StandInServer.Call call, StandInServer server, String uid) {
        long exp = 0;
        for (JsonObject task : server.data.where("tasks", "version", "v3")) {
            if ("1".equals(status(server, uid, task.get("type").getAsString()))) {
                exp += Long.parseLong(task.get("reward").getAsString());
            }
        }
        List<JsonObject> levels = new ArrayList<>(server.data.where("task_levels"));
        levels.sort(Comparator.comparingLong(level -> Long.parseLong(level.get("exp").getAsString())));
        int current = 0;
        while (current + 1 < levels.size() && Long.parseLong(levels.get(current + 1).get("exp").getAsString()) <= exp) {
            current++;
        }
        JsonObject at = levels.get(current);
        JsonObject next = levels.get(Math.min(current + 1, levels.size() - 1));
        long from = Long.parseLong(at.get("exp").getAsString());
        long to = Long.parseLong(next.get("exp").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("currentLevel", "Lv" + at.get("level").getAsString() + " " + at.get("name").getAsString());
        info.addProperty("currentLevelImg", call.url(at.get("img").getAsString()));
        info.addProperty("nextLevelText", "Lv" + next.get("level").getAsString() + " " + next.get("name").getAsString());
        info.addProperty("nextLevelImg", call.url(next.get("img").getAsString()));
        info.addProperty("schedule", to == from ? "100" : new DecimalFormat("0.#").format((exp - from) * 100.0 / (to - from)));
        info.addProperty("income", to == from ? exp + "经验" : exp + "/" + to + "经验");
        return info;
    }

    /** The user's sign-in row; a user who never signed has none yet and gets a new one. */
    private static JsonObject signIn(StandInServer server, String uid) {
        JsonObject row = server.data.first("signins", "uid", uid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("continuous", "0");
            row.addProperty("signed_today", "0");
            row.addProperty("claimed", "0");
            server.data.table("signins").add(row);
        }
        return row;
    }

    private static boolean flag(JsonObject row, String field) {
        return "1".equals(row.get(field).getAsString());
    }

    /** The days signed in a row within this week: after a full week not signed again today, a new week starts at 0. */
    private static int continuous(JsonObject row) {
        int days = Integer.parseInt(row.get("continuous").getAsString());
        return !flag(row, "signed_today") && days >= WEEK ? 0 : days;
    }

    private static String reward(StandInServer server, int day) {
        JsonObject row = server.data.first("signin_rewards", "day", String.valueOf(day));
        return row == null ? "0" : row.get("integral").getAsString();
    }

    private static long integral(JsonObject user) {
        return user.has("integral") ? Long.parseLong(user.get("integral").getAsString()) : 0;
    }

    static void register(StandInServer server) {
        // The caller's tasks of one cate (0 new, 1 daily, 2 welfare) with the level reached.
        server.on("api/user.info/taskcenterV3", call -> {
            String uid = UserEndpoints.uid(call.me());
            JsonObject answer = page(call, server, tasks(server, "v3", call.param("cate"), null), uid);
            answer.add("leveInfo", level(call, server, uid));
            return answer;
        });
        // The caller's tasks of one cate (0 new, 1 daily) meant for the caller's sex.
        server.on("api/User.Info/taskV4", call -> {
            JsonObject me = call.me();
            String sex = me.has("sex") ? me.get("sex").getAsString() : "";
            return page(call, server, tasks(server, "v4", call.param("cate"), sex), UserEndpoints.uid(me));
        });
        // The reward of a done task: its points go to the caller and the task is rewarded.
        server.on("api/User.Info/taskpopoupv4", call -> {
            JsonObject me = call.me();
            String uid = UserEndpoints.uid(me);
            JsonObject task = server.data.first("tasks", "version", "v4", "type", call.param("type"));
            if (task == null) {
                throw new StandInServer.Bad("没有这个任务");
            }
            String status = status(server, uid, call.param("type"));
            if ("0".equals(status)) {
                throw new StandInServer.Bad("任务还没有完成");
            }
            if ("2".equals(status)) {
                throw new StandInServer.Bad("奖励已经领取过了");
            }
            setStatus(server, uid, call.param("type"), "2");
            me.addProperty("integral", String.valueOf(integral(me) + Long.parseLong(task.get("reward").getAsString())));
            return null;
        });
        // The caller's sign-in week: the days with their points, which are signed and which is today's.
        server.on("api/User.Info/signinListV2", call -> {
            JsonObject row = signIn(server, UserEndpoints.uid(call.me()));
            boolean today = flag(row, "signed_today");
            int days = continuous(row);
            JsonArray list = new JsonArray();
            for (int i = 0; i < WEEK; i++) {
                JsonObject day = new JsonObject();
                day.addProperty("day", String.valueOf(i + 1));
                day.addProperty("integral", reward(server, i + 1));
                day.addProperty("is_sign", i < days);
                day.addProperty("is_today_receive", !today && i == days);
                list.add(day);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("continuous_sign_day", String.valueOf(days));
            answer.addProperty("is_day_sgin", today);
            answer.add("list", list);
            return answer;
        });
        // Signs today's day of the week; its points wait for api/User.Info/integral.
        server.on("api/User.Info/signinV2", call -> {
            JsonObject row = signIn(server, UserEndpoints.uid(call.me()));
            if (flag(row, "signed_today")) {
                throw new StandInServer.Bad("今天已经签到过了");
            }
            int day = continuous(row) + 1;
            if (!String.valueOf(day).equals(call.param("day"))) {
                throw new StandInServer.Bad("今天签到的是第" + day + "天");
            }
            row.addProperty("continuous", String.valueOf(day));
            row.addProperty("signed_today", "1");
            row.addProperty("claimed", "0");
            JsonObject answer = new JsonObject();
            answer.addProperty("day", String.valueOf(day));
            answer.addProperty("integral", reward(server, day));
            return answer;
        });
        // Claims the points of today's signed day; answers the caller's points.
        server.on("api/User.Info/integral", call -> {
            JsonObject me = call.me();
            JsonObject row = signIn(server, UserEndpoints.uid(me));
            if (!flag(row, "signed_today")) {
                throw new StandInServer.Bad("今天还没有签到");
            }
            if (flag(row, "claimed")) {
                throw new StandInServer.Bad("今天的签到奖励已经领取过了");
            }
            row.addProperty("claimed", "1");
            long total = integral(me) + Long.parseLong(reward(server, continuous(row)));
            me.addProperty("integral", String.valueOf(total));
            JsonObject answer = new JsonObject();
            answer.addProperty("integral", String.valueOf(total));
            return answer;
        });
    }
}
