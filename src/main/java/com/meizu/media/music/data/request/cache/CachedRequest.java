/*
 * Reads a value from DataCache by key or fetches a new one. getCached decodes the stored text and
 * returns it when the store still counts it as cached. Otherwise it calls serialize with the old
 * value to get fresh text, decodes that, and saves it only when isValidValue accepts it.
 */
package com.meizu.media.music.data.request.cache;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.util.cache.DataCache;

/**
 * 可缓存的请求
 */
public abstract class CachedRequest<T extends Object> implements Codec<T> {
    protected final String cacheKey;
    protected final DataCache cacheStore;

    public CachedRequest(String cacheKey) {
        this.cacheKey = cacheKey;
        cacheStore = DataCache.getInstance();
    }

    public boolean isCached() {
        return cacheStore.isCached(cacheKey);
    }

    public void saveCache(String raw) {
        cacheStore.setString(cacheKey, raw);
    }

    public T getCached() {
        String raw = cacheStore.getString(cacheKey);
        boolean isCached = isCached();
        T object = null;
        if (!Utils.isEmpty(raw)) {
            object = deserialize(raw);
        }
        if (isCached && object != null) {
            return object;
        }
        String text = serialize(object);
        T newObject = deserialize(text);
        if (isValidValue(newObject, text, raw)) {
            saveCache(text);
            return newObject;
        }
        // Rejected refresh: returns the stale stored value, or null when nothing was stored.
        return object;
    }

    public boolean isValidValue(T object, String text, String raw) {
        return object != null;
    }
}
