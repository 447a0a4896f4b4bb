/*
 * Caching for ResultModel replies: a fresh reply is saved only when it parsed, reports success and
 * its text differs from the stored text; otherwise getCached returns the earlier model.
 */
package com.meizu.media.music.data.request.cache;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.bean.ResultModel;
import com.meizu.media.music.util.CommonUtils;

/**
 * 根据返回结果区分是否成功，只缓存成功的结果
 */
public abstract class ModelRequest<T extends Object> extends CachedRequest<ResultModel<T>> {
    public ModelRequest(String cacheKey) {
        super(cacheKey);
    }

    @Override
    public boolean isValidValue(ResultModel<T> object, String text, String raw) {
        return object != null && object.isSuccess() && !CommonUtils.isEqual(text, raw);
    }

    protected String getDateCode(ResultModel<T> object) {
        return object != null && !Utils.isEmpty(object.getLastDateCode()) ?
            object.getLastDateCode() : "1.0";
    }

    /**
     * Unwraps the model; null when neither the cache nor the fetch gave one.
     */
    public T getResult() {
        ResultModel<T> result = getCached();
        return (result != null) ? result.getValue() : null;
    }
}
