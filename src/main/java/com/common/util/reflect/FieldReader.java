package com.common.util.reflect;

import org.joor.Reflect;

/**
 * Reads a class's static fields by name, hidden ones included. A field that is absent throws
 * (org.joor.ReflectException), so callers take their fallback.
 */
public abstract class FieldReader {

    public abstract Class<?> toClass();

    public Object readField(String name) {
        return Reflect.onClass(toClass()).get(name);
    }

    public Object read(String name) {
        return readField(name);
    }

    public Object getField(String name) {
        return readField(name);
    }

    public Object getFieldValue(String name) {
        return readField(name);
    }

    public Object getStaticField(String name) {
        return readField(name);
    }

    public Object readStaticField(String name) {
        return readField(name);
    }
}
