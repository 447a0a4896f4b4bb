package com.common.util.reflect;

import java.lang.reflect.Method;

import org.joor.Reflect;

/**
 * Calls methods and reads or writes fields of one object by reflection, hidden ones included,
 * looking methods up from the given class through its superclasses. Arguments go as type/value
 * pairs; a type is a Class, a class name or a ReflectClass. A member that is absent throws, so
 * callers take their fallback.
 */
public class ReflectInvoker {
    private final Class<?> mClass;
    private final Object mTarget;

    public ReflectInvoker(Object target) {
        this(target.getClass(), target);
    }

    public ReflectInvoker(Class<?> cls, Object target) {
        mClass = cls;
        mTarget = target;
    }

    public ReflectInvoker(String className, Object target) throws ClassNotFoundException {
        this(Class.forName(className), target);
    }

    public ReflectInvoker(ReflectClass cls, Object target) {
        this(cls.toClass(), target);
    }

    public Object invoke(String name, Object... typesAndValues) throws Exception {
        return invoke(mClass, mTarget, name, typesAndValues);
    }

    public Object getField(String name) {
        return Reflect.on(mTarget).get(name);
    }

    public void setField(String name, Object value) {
        Reflect.on(mTarget).set(name, value);
    }

    static Object invoke(Class<?> cls, Object target, String name, Object[] typesAndValues) throws Exception {
        Class<?>[] types = types(typesAndValues);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(target, values(typesAndValues));
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    static Class<?>[] types(Object[] typesAndValues) throws ClassNotFoundException {
        Class<?>[] types = new Class<?>[typesAndValues.length / 2];
        for (int i = 0; i < types.length; i++) {
            Object type = typesAndValues[2 * i];
            types[i] = type instanceof String ? Class.forName((String) type)
                    : type instanceof ReflectClass ? ((ReflectClass) type).toClass() : (Class<?>) type;
        }
        return types;
    }

    static Object[] values(Object[] typesAndValues) {
        Object[] values = new Object[typesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = typesAndValues[2 * i + 1];
        }
        return values;
    }
}
