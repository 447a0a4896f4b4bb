/*
 * Shared singleton that logs events through a logger tagged "MoreOperator", so each event name
 * gets the prefix "MoreOperator_".
 */
package com.meizu.media.musicuxip;

public final class MoreOperatorStats {
    private static final MoreOperatorStats INSTANCE = new MoreOperatorStats();
    private UxipPageLogger logger = null;

    public static MoreOperatorStats getInstance() {
        return INSTANCE;
    }

    private MoreOperatorStats() {
        this.logger = new UxipPageLogger("MoreOperator");
    }

    public void recordEvent(String str) {
        this.logger.logEvent(str, null);
    }
}
