/*
 * Runs a Runnable off the caller's thread by wrapping it in a ParallelAsyncTask whose
 * doInBackground calls it; a null Runnable is ignored.
 */
package com.meizu.media.music.util;

public class BackgroundRunner {

    public static void runInBackground(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        new ParallelAsyncTask(){
            @Override
            protected void doInBackground() {
                runnable.run();
            }
        }.execute();

    }

    /**
     * Same wrapping as runInBackground, but started with executeInSerial() instead of execute().
     */
    public static void runInSerial(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        new ParallelAsyncTask(){
            @Override
            protected void doInBackground() {
                runnable.run();
            }
        }.executeInSerial();

    }

}
