package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's data, in memory: the seed file's tables as JSON arrays of rows.
 */
public class Data {
    public final JsonObject tables;
    /** The last id handed out per table, so that an id of a removed row is not given again. */
    private final Map<String, Long> issued = new HashMap<>();

    public Data(JsonObject tables) {
        this.tables = tables;
    }

    /** Reads the seed file: -Dseed.file, else stubs/seed.json under the working folder. */
    public static Data load() throws IOException {
        String file = System.getProperty("seed.file", "stubs/seed.json");
        return new Data(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The first row of the table whose field has that value, or null. */
    public JsonObject find(String table, String field, String value) {
        return value == null ? null : first(table, field, value);
    }

    /** The rows of the table whose fields have those values: field, value, field, value ... */
    public List<JsonObject> where(String table, String... fieldsAndValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (matches(object, fieldsAndValues)) {
                found.add(object);
            }
        }
        return found;
    }

    /** The first row of the table whose fields have those values, or null. */
    public JsonObject first(String table, String... fieldsAndValues) {
        List<JsonObject> found = where(table, fieldsAndValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the rows of the table whose fields have those values; answers how many went. */
    public int remove(String table, String... fieldsAndValues) {
        int removed = 0;
        for (Iterator<JsonElement> rows = table(table).iterator(); rows.hasNext(); ) {
            JsonObject row = rows.next().getAsJsonObject();
            if (matches(row, fieldsAndValues)) {
                remember(table, row);
                rows.remove();
                removed++;
            }
        }
        return removed;
    }

    /** The id for a new row: one more than the largest numeric id the table has or had, else first. */
    public String nextId(String table, long first) {
        for (JsonElement row : table(table)) {
            remember(table, row.getAsJsonObject());
        }
        long next = Math.max(first, issued.getOrDefault(table, first - 1) + 1);
        issued.put(table, next);
        return String.valueOf(next);
    }

    /** Notes the row's numeric id as handed out. */
    private void remember(String table, JsonObject row) {
        JsonElement id = row.get("id");
        if (id != null && id.isJsonPrimitive()) {
            try {
                issued.merge(table, Long.parseLong(id.getAsString()), Math::max);
            } catch (NumberFormatException ignored) {
                // A non-numeric id takes no part.
            }
        }
    }

    private static boolean matches(JsonObject row, String... fieldsAndValues) {
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            JsonElement value = row.get(fieldsAndValues[i]);
            if (value == null || !value.isJsonPrimitive() || !value.getAsString().equals(fieldsAndValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }
}
