/*
 * Process-wide entry point that turns add, delete, update, deleteAll and query calls into
 * manageData operations on one ForceTouchMenuControl. Unused arguments are passed as null, and
 * only query hands back the resulting list.
 */
package com.meizu.flyme.launchermenu;

import android.content.Context;

import java.util.ArrayList;

public class ForceTouchMenuManager {
    private static volatile ForceTouchMenuManager instance;
    private ForceTouchMenuControl menuControl;
    private Context context;

    private ForceTouchMenuManager(Context context) {
        this.context = context;
        this.menuControl = new ForceTouchMenuControl(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance. The context from the first
     * call is kept and later contexts are ignored.
     */
    public static ForceTouchMenuManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherMenu.class) {
                if (instance == null) {
                    instance = new ForceTouchMenuManager(context);
                }
            }
        }
        return instance;
    }

    public void add(ArrayList<LauncherMenuItem> list) {
        menuControl.manageData(context, list, null, MenuOperation.ADD);
    }

    public void delete(String[] tags) {
        menuControl.manageData(context, null, tags, MenuOperation.DELETE);
    }

    public void deleteAll() {
        menuControl.manageData(context, null, null, MenuOperation.DELETEALL);
    }

    public void update(ArrayList<LauncherMenuItem> list) {
        menuControl.manageData(context, list, null, MenuOperation.UPDATE);
    }

    /**
     * Returns the controller's live list, not a copy.
     */
    public ArrayList<LauncherMenuItem> query() {
        return menuControl.manageData(context, null, null, MenuOperation.QUERY);
    }
}
