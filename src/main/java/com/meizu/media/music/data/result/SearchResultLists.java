/*
 * Holds three search result lists, created empty with the object and never replaced.
 */
package com.meizu.media.music.data.result;

import com.meizu.media.music.data.bean.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultLists {
    private final List<SearchResultItem> items = new ArrayList();
    private final List<SearchResultItem> extraItems = new ArrayList();
    private final List<SearchResultItem> otherItems = new ArrayList();

    /**
     * Getters return the live lists, never null, so callers add results to them directly.
     */
    public final List<SearchResultItem> getItems() {
        return this.items;
    }

    public final List<SearchResultItem> getExtraItems() {
        return this.extraItems;
    }

    public final List<SearchResultItem> getOtherItems() {
        return this.otherItems;
    }
}
