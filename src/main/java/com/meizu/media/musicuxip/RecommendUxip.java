/*
 * Records a recommendation click with no page, so the event name stays unprefixed, and tags it
 * with protocol version "1".
 */
package com.meizu.media.musicuxip;

public class RecommendUxip {
    public static void onClickEvent(String sourceId, String sourceIdType, String recomId, String recomType, String recomVer) {
        UsageStats.recordEvent(null, "recom_click", UsageStats.toPropertyMap("source_id", sourceId, "source_id_type", sourceIdType, "recom_id", recomId, "recom_type", recomType, "recom_ver", recomVer, "proto_ver", "1"));
    }
}
