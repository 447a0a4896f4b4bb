/*
 * Keeps a search view's text state: it restores a keyword passed in arguments from the search
 * pager, and shows or hides the clear button by whether the keyword is empty.
 */
package com.meizu.media.music.fragment.search.presenter;

import android.os.Bundle;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.fragment.search.view.HotSearchView;

public final class HotSearchPresenter {
    private final HotSearchView view;

    public HotSearchPresenter(HotSearchView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    public void restoreArguments(Bundle arguments) {
        if (arguments != null) {
            String strSearchFrom = arguments.getString("search_key_from");
            String strKeyWord = arguments.getString("search_keyword");
            // The keyword is restored only when the source tag matches and the keyword is
            // non-empty; otherwise the view is left untouched.
            if ("search_pager_fragment_tag".equals(strSearchFrom) && !Utils.isEmpty(strKeyWord)) {
                HotSearchView hotSearchView = this.view;
                // The selection passed is the keyword's length, e.g. 3 for "abc".
                hotSearchView.setKeyword(strKeyWord, strKeyWord.length());
            }
        }
    }

    public void updateClearButton(String keyword) {
        boolean enable = !Utils.isEmpty(keyword);
        // 0 = View.VISIBLE, 8 = View.GONE
        if (enable) {
            this.view.setClearButtonVisibility(0);
        } else {
            this.view.setClearButtonVisibility(8);
        }
    }
}
