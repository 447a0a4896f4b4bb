/*
 * Adapter that turns a fixed tag into a UxipPage, so callers can log events, realtime events and
 * page start and stop under that tag. It is never excluded.
 */
package com.meizu.media.musicuxip;

public class UxipPageLogger implements UxipPage {
    private String tag = null;

    public UxipPageLogger(String str) {
        this.tag = str;
    }

    public void logEvent(String str, Object obj) {
        UsageStats.recordEventWithMode(this, str, obj, false);
    }

    public void logRealtimeEvent(String str, Object obj) {
        UsageStats.recordEventWithMode(this, str, obj, true);
    }

    public void startPage() {
        UsageStats.pageStart(this);
    }

    public void stopPage() {
        UsageStats.pageStop(this);
    }

    @Override
    public String getPageName() {
        // A null tag gives "", so UsageStats falls back to the name "UxipPageLogger".
        return this.tag == null ? "" : this.tag;
    }

    @Override
    public boolean isExcluded() {
        return false;
    }
}
