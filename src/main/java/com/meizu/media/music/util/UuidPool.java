/*
 * Keeps a static pool of random UUID strings that takeUuid drains from the end and a background
 * AsyncTask refills. refillTask tracks the pending refill so that only one is started at a time.
 */
package com.meizu.media.music.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UuidPool {
    private static final int POOL_SIZE = 20;
    private static final int MIN_POOL_SIZE = 5;
    private static List<String> uuidPool = new ArrayList<String>();
    private static AsyncTask<Void, Void, Void> refillTask;

    public static void refillUuidPool(){
        // refillTask is set here and cleared in onPostExecute on the main thread, so a call made
        // while a refill is pending returns at once.
        if(refillTask != null) return;
        refillTask = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (uuidPool) {
                    // The loop continues while the size is at most 20, so a refill always stops at
                    // 21 entries.
                    while(uuidPool.size() <= POOL_SIZE){
                        final String uuid = UUID.randomUUID().toString();
                        uuidPool.add(uuid);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                refillTask = null;
            }
        }.execute();
    }

    /**
     * Returns the last pooled UUID, or null when the pool is empty. An empty pool, or one left
     * with 5 or fewer entries, starts a refill, so a caller that got null can get a value once the
     * refill has run.
     */
    public static String takeUuid() {
        String uuid = null;
        List<String> tempList = new ArrayList<String>();
        synchronized (uuidPool) {
        tempList.addAll(uuidPool);
        if(tempList.size() > 0) {
            uuid = tempList.get(tempList.size() - 1);
            tempList.remove(tempList.size() - 1);
            uuidPool.clear();
            uuidPool.addAll(tempList);
            if(tempList.size() <= MIN_POOL_SIZE){
                refillUuidPool();
            }
        } else {
            refillUuidPool();
        }
        }

        return uuid;
    }
}
