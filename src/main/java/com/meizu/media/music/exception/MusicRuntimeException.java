package com.meizu.media.music.exception;

/**
 * Unchecked wrapper for a failure the caller cannot recover from; the cause is kept.
 */
public class MusicRuntimeException extends RuntimeException {

    public MusicRuntimeException(Throwable cause) {
        super(cause);
    }
}
