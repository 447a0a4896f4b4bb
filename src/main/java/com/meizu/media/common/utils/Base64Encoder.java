package com.meizu.media.common.utils;

import android.util.Base64;

public class Base64Encoder {
    /** Standard Base64 on one line, with padding. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
