package com.meizu.flyme.activeview.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the maker's reflection helper com.meizu.flyme.activeview.utils.ReflectHelper, on
 * plain java.lang.reflect: members are looked up through the class and its superclasses, private
 * ones included. A missing member throws (NoSuchMethodException, NoSuchFieldException), which the
 * callers catch for their fallback.
 */
public class ReflectHelper {

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return findMethod(target.getClass(), name, types).invoke(target, args);
    }

    /** The parameter types are the classes of the arguments. */
    public static Object invokeStatic(String className, String name, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        return findMethod(Class.forName(className), name, types).invoke(null, args);
    }

    public static Object getField(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return cls.getMethod(name, types);
    }
}
