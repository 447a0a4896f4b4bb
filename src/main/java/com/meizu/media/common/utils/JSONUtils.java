package com.meizu.media.common.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class JSONUtils {
    private static final String TAG = "JSONUtils";

    /**
     * Parses json into the type given by the reference; null for empty or malformed text.
     */
    public static <T> T parseJSONObject(String json, TypeReference<T> type) {
        if (Utils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            Log.w(TAG, "fail to parse " + json, e);
            return null;
        }
    }
}
