package com.common.util.reflect;

/**
 * A class looked up by name or given, whose static fields and methods and constructors are reached
 * by reflection. Arguments go as type/value pairs; a type is a Class, a class name or a ReflectClass.
 */
public class ReflectClass extends FieldReader {
    private final Class<?> mClass;

    public ReflectClass(Class<?> cls) {
        mClass = cls;
    }

    public ReflectClass(String className) throws ClassNotFoundException {
        mClass = Class.forName(className);
    }

    public ReflectClass(String className, ClassLoader loader) throws ClassNotFoundException {
        mClass = Class.forName(className, true, loader);
    }

    @Override
    public Class<?> toClass() {
        return mClass;
    }

    public Class<?> getTargetClass() {
        return mClass;
    }

    /** Calls a static method. */
    public Object invoke(String name, Object... typesAndValues) throws Exception {
        return ReflectInvoker.invoke(mClass, null, name, typesAndValues);
    }

    public Object invokeStatic(String name, Object... typesAndValues) throws Exception {
        return invoke(name, typesAndValues);
    }

    /** Creates an instance through the constructor with the given parameter types. */
    public Object newInstance(Object... typesAndValues) throws Exception {
        Class<?>[] types = ReflectInvoker.types(typesAndValues);
        java.lang.reflect.Constructor<?> constructor = mClass.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(ReflectInvoker.values(typesAndValues));
    }
}
