package stub.server;

import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the sign-in service: signs a seeded account in at the server stand-in and stores
 * its token, user_uid and userType ("1" a man's account, "2" a woman's) in SharedPrefUtils, as a
 * real sign-in would.
 */
public class SignInStandIn {
    public static void signIn(String serverAddress, String mobile) throws IOException {
        URL url = new URL(serverAddress + "stub/signIn?mobile=" + URLEncoder.encode(mobile, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        JsonObject answer;
        try (InputStream in = connection.getInputStream()) {
            answer = JsonParser.parseString(new String(StandInServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (!"0".equals(answer.get("code").getAsString())) {
            throw new IOException(answer.get("msg").getAsString());
        }
        JsonObject data = answer.getAsJsonObject("data");
        SharedPrefUtils.getInstance().putString("token", data.get("token").getAsString());
        SharedPrefUtils.getInstance().putString("user_uid", data.get("user_uid").getAsString());
        SharedPrefUtils.getInstance().putString("userType", data.get("userType").getAsString());
    }
}
