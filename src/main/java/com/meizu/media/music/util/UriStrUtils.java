/*
 * Pulls a numeric id, a type or a raw query value out of URL strings; every method catches all
 * exceptions and falls back to 0 or null instead of throwing.
 */
package com.meizu.media.music.util;

public class UriStrUtils {

    /**
     * Parses the text after the last slash; "x/song/123" gives 123, and a string without a slash
     * is parsed whole.
     */
    public static long parseIdFromUrl(String uri) {
        long id = 0;
        try {
            id = Long.parseLong(uri.substring(uri.lastIndexOf("/") + 1,
                    uri.length()));
        } catch (Exception e) {
            // fall back to 0
        }
        return id;
    }

    public static int parseTypeFromUrl(String uri) {
        int type = 0;
        try {
            type = Integer.parseInt(getQueryParam(uri, "type="));
        } catch (Exception e) {
            // fall back to 0
        }
        return type;
    }


    public static long parseIdFromQuery(String query) {
        long id = 0;
        try {
            id = Long.parseLong(getQueryParam(query, "id="));
        } catch (Exception e) {
            // fall back to 0
        }
        return id;
    }

    /**
     * Splits the text after the first ".do?" on "&" and returns the rest of the first piece
     * starting with key, which includes the "="; for "a.do?id=5&type=2", "type=" gives "2". If
     * ".do?" is missing, indexOf gives -1, so the scan starts at the fourth character.
     */
    public static String getQueryParam(String query, String key) {
        try {
            int start = query.indexOf(".do?");
            String[] objs = query.substring(start + 4, query.length())
                    .split("&");
            for (int i = 0; i < objs.length; i++) {
                String s0 = objs[i];
                if (s0.startsWith(key)) {
                    return s0.substring(key.length(), s0.length());
                }
            }
        } catch (Exception e) {
            // fall back to null
        }
        return null;
    }

}
