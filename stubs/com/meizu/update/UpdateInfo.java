package com.meizu.update;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.UpdateInfo: the result of an update
 * check. mExistsUpdate says whether a newer version is offered; the version name and notes come
 * from the local update description (see ServerManager).
 */
public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mVersionDesc;
}
