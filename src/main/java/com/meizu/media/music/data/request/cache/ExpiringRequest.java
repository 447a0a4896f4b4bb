/*
 * A stored entry counts as cached only while DataCache judges it unexpired, and fresh text is
 * saved with expireTime; the one-argument constructor passes 0.
 */
package com.meizu.media.music.data.request.cache;

/**
 * 带有效期的本地缓存：存在缓存，并且在有效期之内，则直接取缓存值，否则取网络数据
 */
public abstract class ExpiringRequest<T extends Object> extends ModelRequest<T> {
    protected final long expireTime;

    public ExpiringRequest(String cacheKey) {
        this(cacheKey, 0);
    }

    public ExpiringRequest(String cacheKey, long expireTime) {
        super(cacheKey);
        this.expireTime = expireTime;
    }

    @Override
    public boolean isCached() {
        return cacheStore.isCachedValid(cacheKey);
    }

    @Override
    public void saveCache(String raw) {
        cacheStore.setString(cacheKey, raw, expireTime);
    }
}
