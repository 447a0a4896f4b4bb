package com.ruiwei.host;

/**
 * Loads the host builds of Fresco's native libraries (stubs/native/imagepipeline.c and
 * native-imagetranscoder.c) for the classes of the sandbox this class is loaded in, since Fresco's
 * SoLoader in its test mode loads none.
 */
public final class FrescoNative {
    private FrescoNative() {
    }

    public static void load() {
        System.loadLibrary("imagepipeline");
        System.loadLibrary("native-imagetranscoder");
    }
}
