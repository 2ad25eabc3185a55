/*
 * Supplies the shared request details for HTTP calls. It turns relative paths into absolute API or
 * image URLs, and it builds a cookie string of "key=value;" pairs describing the device, app,
 * language, channel and token. Builder collects request parameters in a map that starts with the
 * token, and can return them as the map or as JSON through GoGson. The static fields are computed
 * once when the class loads, so ContextHelper.get() must already return a context by then.
 */
package com.welverex.sns.game.data.hepler;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welverex.sns.game.data.base.GoGson;
import com.welverex.sns.game.data.bean.Live;
import com.welverex.sns.game.data.constant.HttpConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP公共参数辅助类。
 */

public final class HttpHelper {

    public static final String version = PackagesHelper.getVersionName(ContextHelper.get());
    public static final String device = Build.MODEL;
    public static final String lang = Locale.getDefault().getLanguage();

    public static String schema(String uri) {
        // The base is the HTTP scheme constant, then "api.", then the host name.
        return schema(uri, HttpConstant.MAIN_HOST_SCHEME_HTTP + "api." + HttpConstant.getHostName());
    }

    public static String schemaImage(String uri) {
        return schema(uri, HttpConstant.HTTP_MAIN_IMG);
    }

    public static String schema(String uri, String scheme) {
        if (!TextHelper.isEnEmpty(uri)) {
            if (uri.startsWith("https://")
                    || uri.startsWith("http://"))
                return uri;
            else
                return scheme + uri;
        }
        return "";
    }

    /**
     * 获取cookies参数
     */
    public static String loadCookies() {
        // This fallback value is kept only when the package lookup throws NameNotFoundException.
        String mchannel = "oppo_comexamplekb";
        StringBuffer sb = new StringBuffer();
        try {
            ApplicationInfo applicationInfo = ContextHelper.get().getPackageManager()
                    .getApplicationInfo(ContextHelper.get().getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel name from the "UMENG_CHANNEL" manifest meta-data of this app.
            mchannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("device=" + device + ";");
        sb.append("version" + "=" + version + ";");
        sb.append("lang" + "=" + lang + ";");
        // Removing the dots gives "comexamplekb".
        sb.append("application" + "=" + "com.example.kb".replaceAll("\\.", "") + ";");
        sb.append("channel=" + 1 + ";");
        sb.append("mchannel=" + mchannel + ";");
        sb.append("platform=" + "android" + ";");
        sb.append("token=" + TextHelper.isUnEmpty(getToken()) + ";");
        return sb.toString();
    }

    private static String getToken() {
        return TextHelper.isUnEmpty(Live.getToken());
    }

    /**
     * Collects request parameters. buildMap returns the builder's own map, so an add after
     * buildMap changes that map too.
     */
    public static class Builder {
        private Map<String, Object> map;

        public Builder() {
            this.map = new HashMap<String, Object>();
            // Every builder starts with a "token" entry; call remove("token") for a request that
            // must not send it.
            add("token", getToken());
        }

        public Builder add(String key, Object val) {
            map.put(key, val);
            return this;
        }

        public Builder remove(String key) {
            map.remove(key);
            return this;
        }

        public Map<String, Object> buildMap() {
            return map;
        }

        public String buildJson() {
            return GoGson.toJson(map);
        }

    }

}
