/*
 * Holds a request parameter name and string value, with an optional percent-encoded copy of the
 * value. Equality, hashing and ordering all use name then value, which lets OAuth sort parameters
 * into signature order.
 */
package com.meizu.media.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PostParameter implements Comparable<PostParameter>{
    private String mName = null;
    
    private String mValue = null;
    
    private String mEncodedValue = null;
    
    /**
     * Numeric constructors store String.valueOf of the number, so 2.0 is kept and signed as 2.0,
     * not 2.
     */
    public PostParameter(String name, double value) {
        initValue(name, String.valueOf(value), false);
    }
    
    public PostParameter(String name, double value, boolean encoded) {
        initValue(name, String.valueOf(value), encoded);
    }
    
    public PostParameter(String name, int value) {
        initValue(name, String.valueOf(value), false);
    }

    public PostParameter(String name, int value, boolean encoded) {
        initValue(name, String.valueOf(value), encoded);
    }
    
    public PostParameter(String name, long value) {
        initValue(name, String.valueOf(value), false);
    }
    
    public PostParameter(String name, String value) {
        initValue(name, value, false);
    }
    
    public PostParameter(String name, String value, boolean encoded) {
        initValue(name, value, encoded);
    }

    /**
     * Null becomes an empty string; otherwise form encoding is turned into RFC 3986 style, so a b*
     * becomes a%20b%2A.
     */
    private static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        String encoded;
        try {
            encoded = URLEncoder.encode(s, "UTF-8")
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
        } catch (UnsupportedEncodingException wow) {
            return s;
        }
        return encoded;
    }
    
    private void initValue(String name, String value, boolean encoded) {
        mName = name;
        mValue = value;
        // The encoded copy is made only when requested and stays null otherwise.
        if (encoded){
            mEncodedValue = percentEncode(value);
        }
    }
    
    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Uses the encoded copy unless Utils.isEmpty judges it empty, in which case the raw value is
     * returned.
     */
    public String getParamValue() {
        return Utils.isEmpty(mEncodedValue) ? mValue : mEncodedValue;
    }
    
    /**
     * Name and value must be non-null for hashCode, equals and compareTo, which otherwise throw
     * NullPointerException.
     */
    @Override
    public int hashCode(){
        int part1 = mName.hashCode();
        int part2 = mValue.hashCode();
        return part1 * 31 + part2;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof PostParameter) {
            PostParameter param = (PostParameter) obj;
            return mName.equals(param.mName) && mValue.equals(param.mValue);
        }
        return false;
    }
    
    /**
     * Plain String order, so it is case-sensitive: B sorts before a, and equal names fall back to
     * comparing values.
     */
    public int compareTo(PostParameter param){
        int compare = mName.compareTo(param.mName);
        if(compare == 0){
            compare = mValue.compareTo(param.mValue);
        }
        return compare;
    }
}
