package com.meizu.media.music.data.request;

import java.util.Locale;

/**
 * Builds the URLs of the music server. Its address is a setting, the system property
 * music.server.url; while it is unset there is no server, and every request fails at once.
 */
public class RequestHelper {
    public static final String SERVER_PROPERTY = "music.server.url";

    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY, "");
        return server.endsWith("/") ? server : server + "/";
    }

    /** The server URL of a request path such as "url/generate.do". */
    public static String buildUrl(String path) {
        if (path == null) {
            path = "";
        }
        return getServer() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The address under which an online song is played; it is resolved when it plays. */
    public static String getListenUrl(long songId, int musicType) {
        return String.format(Locale.US, "/open/api/v8/song/getListenUrl.do?songId=%d&musicType=%d", songId, musicType);
    }
}
