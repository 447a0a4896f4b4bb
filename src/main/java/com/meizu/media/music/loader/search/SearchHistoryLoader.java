/*
 * Reads the saved search history, a JSON array of strings in shared preferences, on a background
 * thread. It returns it in a DataHolder whose items are null and whose extra holds the list, cut
 * to 10 entries. Stored text that cannot be parsed is removed, so later loads start empty.
 */
package com.meizu.media.music.loader.search;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.DataHolder;
import com.meizu.media.music.data.bean.HotWordBean;
import com.meizu.media.music.loader.base.RetainingLoader;
import com.meizu.media.music.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryLoader extends RetainingLoader {
    
    
    public SearchHistoryLoader(Context context) {
        super(context);
        
    }
    
    @Override
    public Object loadInBackground() {
        return loadHistory();
    }
    
    public DataHolder<HotWordBean> loadHistory() {
        DataHolder dataHolder = new DataHolder();
        
        List items = null;
        dataHolder.items = items;
        DataHolder obj = dataHolder;
        String localHistory = SharedPrefManager.getString(3,
                "saved_search_history", null);
        ArrayList history = new ArrayList();
        boolean flag = Utils.isEmpty(localHistory);
        if (!flag){
            try{
                // Any parse failure lands in the catch, which deletes the stored value, and
                // history stays empty.
                List arr = JSON.parseArray(localHistory, String.class);
                history.addAll(arr);
            }catch(Exception e){
                SharedPrefManager.removePreference(3,"saved_search_history");
            }
           
        }
        int size = history.size();
        // keep at most 10 entries, dropping from the end
        if (size >10){
            // Removes the last element until 10 remain: with 13 entries it removes indexes 12, 11
            // and 10, then stops at size 10.
            int i = 1;
            while(true){
                if (i >= size){
                    break;
                }
                history.remove(size - i);
                if (history.size() > 10) {
                    i++;
                }else {
                    break;
                }
            }
        }
        obj.extra = history;
        return (DataHolder<HotWordBean>) obj;
    }
}
