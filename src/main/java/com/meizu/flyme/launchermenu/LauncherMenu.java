package com.meizu.flyme.launchermenu;

/**
 * The launcher shortcut menu of this app. ForceTouchMenuManager locks on this class while it
 * creates its single instance.
 */
public final class LauncherMenu {
    private LauncherMenu() {
    }
}
