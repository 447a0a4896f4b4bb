/*
 * Interface through which an implementer is handed a presenter of type T.
 */
package com.meizu.media.music.feature.callback;

public interface Callback<T> {
    void setPresenter(T result);
}
