/*
 * Parses a JSON reply into a ResultModel with fastjson, keeping the generic payload type through
 * the TypeReference, and retries once for one specific failure.
 */
package com.meizu.media.music.data.json;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.meizu.media.music.data.bean.ResultModel;

/**
 * 解析返回结果,解析出错时记录日志并返回null
 */
public class ResultParser {
    private static final String TAG = ResultParser.class.getSimpleName();

    public static <T>ResultModel<T> parseResultModel(String resultJson,TypeReference<ResultModel<T>> typeReference){
        try{
            return JSON.parseObject(resultJson, typeReference);
        }catch (JSONException e){
            // 字符串中的 \' 转义会导致解析失败，去掉转义后重新解析
            if("unclosed string : '".equals(e.getMessage())) {
                try {
                    // Each backslash-apostrophe pair becomes a plain apostrophe; a second failure
                    // is logged and also yields null.
                    return JSON.parseObject(resultJson.replace("\\'", "'"), typeReference);
                } catch (Exception retryError) {
                    Log.e(TAG, "Exception when parseResultModel: " + retryError.getMessage());
                }
            } else {
                Log.e(TAG, "JSONException when parseResultModel: " + e.getMessage());
            }

        }catch (Exception e){
            Log.e(TAG,"Exception when parseResultModel: "+e.getMessage());
        }
        return null;
    }
}
