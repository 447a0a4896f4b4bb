package com.meizu.media.music.feature.playback;

/**
 * Posted with the playing stream's source, bit rate and the quality level worked out from them.
 */
public class MetaDataEvent {
    public final String source;
    public final int bitrate;
    public final int quality;

    public MetaDataEvent(String source, int bitrate, int quality) {
        this.source = source;
        this.bitrate = bitrate;
        this.quality = quality;
    }
}
