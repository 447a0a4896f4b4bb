/*
 * Serializes an Intent to a URI string, adding extras that Intent.toUri(0) leaves out. The top
 * level encodes only Bundle, Intent and Uri values, inside ";b_start;...b_end". Nested Bundles are
 * encoded in full, and nested Intents recurse through toUriWithExtras. Each entry is written as
 * type letter, '.', the encoded key, '=', the encoded value and ';'.
 */
package com.meizu.media.music.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentUriEncoder {
    //封装Intent.toUri(0),并添加序列化intent所有extras的功能
    public static String toUriWithExtras(Intent intent) {
        if(intent == null){
            return null;
        }

        Bundle extras = intent.getExtras();
        String intentUri = intent.toUri(0);
        // Passing true limits the top level to nested types, because toUri(0) already writes the
        // plain extras.
        String extrasString = encodeExtras(extras, true);
        if(extrasString != null){
            return intentUri + ";b_start;"+extrasString+"b_end";
        }else {
            return intentUri;
        }
     }

    private static String encodeExtras(Bundle bundle, boolean onlyEncodeNestedExtras){
        if(bundle == null){
            return null;
        }

        StringBuilder extras = null;
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            char type;
            if (object instanceof String) {
                type = 'S';
            } else if (object instanceof Boolean) {
                type = 'B';
            } else if (object instanceof Byte) {
                type = 'b';
            } else if (object instanceof Character) {
                type = 'c';
            } else if (object instanceof Double) {
                type = 'd';
            } else if (object instanceof Float) {
                type = 'f';
            } else if (object instanceof Integer) {
                type = 'i';
            } else if (object instanceof Long) {
                type = 'l';
            } else if (object instanceof Short) {
                type = 's';
            } else if (object instanceof Bundle) {
                type = 'D';
            } else if (object instanceof Intent) {
                type = 'I';
            } else if (object instanceof Uri) {
                type = 'U';
            } else {
                type = 0;
            }

            if (type != 0) {
                // For example, a top-level key "b" holding a Bundle with "k"="v" gives
                // "D.b=S.k%3Dv%3B;". The inner "S.k=v;" is encoded as a whole, so its separators
                // do not clash with the outer ones.
                if (onlyEncodeNestedExtras && type != 'D' && type != 'I' && type != 'U') {
                    continue;
                }

                if (extras == null) {
                    extras = new StringBuilder();
                }

                extras.append(type);
                extras.append('.').append(Uri.encode(key)).append('=');

                switch (type) {
                    case 'D':
                        extras.append(Uri.encode(encodeExtras((Bundle) object, false)));
                        break;
                    case 'I':
                        extras.append(Uri.encode(toUriWithExtras((Intent)object)));
                        break;
                    case 'U':
                        extras.append(Uri.encode(object.toString()));
                        break;
                    default:
                        extras.append(Uri.encode(object.toString()));
                        break;
                }
                extras.append(';');
            }
        }

        // Returns null when no value qualified, so toUriWithExtras adds no b_start section.
        if(extras != null){
            return extras.toString();
        }else{
            return null;
        }
    }
}
