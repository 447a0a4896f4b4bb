package com.meizu.media.music.data.bean;

/**
 * A promotion entry that the server sends along with a category or a result list; the app keeps
 * the entries but reads nothing from them.
 */
public class PropagandasBean {
}
