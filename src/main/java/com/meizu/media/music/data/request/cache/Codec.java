/*
 * Pairs a value with its stored text; requests here fetch through serialize.
 */
package com.meizu.media.music.data.request.cache;

/**
 * 编码解码接口
 */
public interface Codec<T> {

    abstract String serialize(T object);

    abstract T deserialize(String data);
}
