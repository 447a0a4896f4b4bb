package com.common.util.reflect;

import org.joor.Reflect;

/**
 * Static shortcuts of the reflection helper: a method of an object with explicit parameter types,
 * a static method matched by its arguments, and a field of an object. An absent member throws.
 */
public final class ReflectHelper {

    private ReflectHelper() {
    }

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return ReflectInvoker.invoke(target.getClass(), target, name, types, args);
    }

    public static Object invokeStatic(String className, String name, Object[] args) {
        return Reflect.onClass(className).call(name, args).get();
    }

    public static Object getField(Object target, String name) {
        return Reflect.on(target).get(name);
    }
}
