/*
 * Operations that ForceTouchMenuControl.manageData switches on.
 */
package com.meizu.flyme.launchermenu;

public enum MenuOperation {
    ADD,DELETE,UPDATE,QUERY,DELETEALL;
}
