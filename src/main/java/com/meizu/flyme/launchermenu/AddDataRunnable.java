/*
 * Copies the controller's current menu items and inserts one provider row per item, on the
 * background thread. It holds the controller's lock, the same lock manageData and
 * DeleteAllRunnable take, so the list cannot change during the copy. updateDataBase posts it 250
 * ms after the delete runnable, so the inserts follow the delete.
 */
package com.meizu.flyme.launchermenu;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class AddDataRunnable implements Runnable{
    final ForceTouchMenuControl controller;
    AddDataRunnable(ForceTouchMenuControl control) {
        controller = control;
    }

    public void run() {
        synchronized (controller.lock) {
            try {
                controller.backUpDataBase.clear();
                // The insert loop walks this copy rather than the live list, and the copy is kept
                // as the backup until the next run.
                controller.backUpDataBase = new ArrayList<LauncherMenuItem>(controller.dataBase);
                Log.w("ForceTouchMenuControl", "AddRunnable backUpDabaBase= "+String.valueOf(controller.backUpDataBase));
                Iterator<LauncherMenuItem> iter = controller.backUpDataBase.iterator();
                while (iter.hasNext()) {
                    ContentValues cv = controller.toContentValues(controller.context, iter.next());
                    Log.w("ForceTouchMenuControl", "AddRunnable values= "+cv);
                    // toContentValues returns null when converting an item throws, so that item is
                    // skipped instead of inserted.
                    if (cv != null) {
                        controller.context.getContentResolver().insert(controller.CONTENT_URI, cv);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
