package com.ruiwei.host;

/**
 * Loads the host build of Fresco's native library (stubs/native/imagepipeline.c) for the classes of
 * the sandbox this class is loaded in, since Fresco's SoLoader in its test mode loads none.
 */
public final class FrescoNative {
    private FrescoNative() {
    }

    public static void load() {
        System.loadLibrary("imagepipeline");
    }
}
