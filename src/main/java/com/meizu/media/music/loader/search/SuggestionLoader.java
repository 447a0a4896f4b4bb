/*
 * Retaining loader for a single query string fixed at construction; its background load calls
 * loadSuggestions, which returns null when the query is empty.
 */
package com.meizu.media.music.loader.search;

import android.content.Context;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.loader.base.RetainingLoader;

import java.util.List;

public final class SuggestionLoader extends RetainingLoader {

    private String query;
    public SuggestionLoader(Context context, String query) {
        super(context);
        this.query = query;
    }
    
    @Override
    public Object loadInBackground() {
        return loadSuggestions();
    }
    
    public List<String> loadSuggestions() {
        if (Utils.isEmpty(query)) return null;
        return null;
    }
}
