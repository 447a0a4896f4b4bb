/*
 * Collects the @Entry.Column fields of a Bean class and its superclasses into a map from name to
 * field, so BeanListCursor can read any bean's value by column name.
 */
package com.meizu.media.common.data;

import com.meizu.media.common.utils.Entry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a Bean class: its fields annotated with @Entry.Column, superclass fields first.
 */
public class BeanSchema {
    private final String[] mColumnNames;
    private final Map<String, Field> mFields = new HashMap<String, Field>();

    public BeanSchema(Class<? extends Bean> clazz) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // Inserting at index 0 puts superclasses first: for a subclass S of Bean the list
            // becomes [Bean, S]. Object is left out.
            classes.add(0, c);
        }
        List<String> names = new ArrayList<String>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                Entry.Column column = field.getAnnotation(Entry.Column.class);
                // The first field to claim a name keeps it. Because superclasses are scanned
                // first, a subclass field that reuses ID is ignored in favour of Bean.mId.
                if (column != null && !mFields.containsKey(column.value())) {
                    field.setAccessible(true);
                    mFields.put(column.value(), field);
                    names.add(column.value());
                }
            }
        }
        // Within one class, the order follows getDeclaredFields, which Java leaves unspecified.
        mColumnNames = names.toArray(new String[names.size()]);
    }

    public String[] getColumnNames() {
        return mColumnNames;
    }

    /**
     * The value of column in bean, or null when the class has no such column.
     */
    public Object getValue(Object bean, String column) {
        Field field = mFields.get(column);
        if (field == null) {
            return null;
        }
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
