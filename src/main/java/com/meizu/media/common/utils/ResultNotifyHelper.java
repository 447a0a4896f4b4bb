/*
 * Delivers a result to receivers whether they register before or after it arrives. A
 * ResultBroadCaster stores the last broadcast result and pushes it to its registered receivers,
 * while a receiver that starts later calls onReceiverStarted to get the stored result. The static
 * helpers look up each receiver's broadcaster and do nothing when it is null.
 */
package com.meizu.media.common.utils;

import java.util.ArrayList;
import java.util.List;

public class ResultNotifyHelper {

    public interface ResultReceiver {
        public void onResultFinished(Object result);

        public ResultBroadCaster findResultBroadCaster();
    }

    public static class ResultBroadCaster {
        private List<ResultReceiver> mReceivers = new ArrayList<ResultReceiver>();

        private boolean mIsResultOk = false;

        private Object mResult = null;

        /**
         * Delivers only after a result exists and only to a receiver already in the list, matched
         * by identity, once for each time it was added.
         */
        public void onReceiverStarted(ResultReceiver receiver) {
            if (!mIsResultOk) {
                return;
            }

            for (ResultReceiver l : mReceivers) {
                if (l == receiver) {
                    receiver.onResultFinished(mResult);
                }
            }
        }

        /**
         * Returns the live list, so changes through it affect broadcasting.
         */
        public List<ResultReceiver> getReceivers() {
            return mReceivers;
        }

        /**
         * A null result still counts as a result, and a later call replaces the stored one.
         */
        public void broadcastResult(Object result) {
            this.mResult = result;
            mIsResultOk = true;

            for (ResultReceiver l : mReceivers) {
                l.onResultFinished(result);
            }
        }

        /**
         * Duplicates are kept, so a receiver added twice is notified twice.
         */
        public void addReceiver(ResultReceiver receiver) {
            mReceivers.add(receiver);
        }

        /**
         * Removes only the first match, found with equals.
         */
        public void removeReceiver(ResultReceiver receiver) {
            mReceivers.remove(receiver);
        }
    }

    public static void onReceiverStarted(ResultReceiver receiver) {
        ResultBroadCaster broadCaster = receiver.findResultBroadCaster();
        if (broadCaster != null) {
            broadCaster.onReceiverStarted(receiver);
        }
    }

    public static void removeReceiver(ResultReceiver receiver) {
        ResultBroadCaster broadCaster = receiver.findResultBroadCaster();
        if (broadCaster != null) {
            broadCaster.removeReceiver(receiver);
        }
    }

    public static void addReceiver(ResultReceiver receiver) {
        ResultBroadCaster broadCaster = receiver.findResultBroadCaster();
        if (broadCaster != null) {
            broadCaster.addReceiver(receiver);
        }
    }
}
