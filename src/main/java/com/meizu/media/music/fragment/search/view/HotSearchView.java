package com.meizu.media.music.fragment.search.view;

import com.meizu.media.music.feature.callback.Callback;
import com.meizu.media.music.fragment.search.presenter.HotSearchPresenter;

public interface HotSearchView extends Callback<HotSearchPresenter> {
    /**
     * Selection is a cursor index in keyword; the presenter passes keyword.length().
     */
    void setKeyword(String keyword, int selection);

    void setClearButtonVisibility(int visibility);

    /** Empties the search field; false when it was empty already. */
    boolean clearText();
}
