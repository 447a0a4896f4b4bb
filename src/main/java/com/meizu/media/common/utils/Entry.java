package com.meizu.media.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A row of a table described by an EntrySchema: the class carries @Table, each stored field
 * @Column. mId is the row's "_id".
 */
public abstract class Entry {
    public interface Columns {
        String ID = "_id";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
        String value();

        boolean unique() default false;
    }

    public interface Creator<T extends Entry> {
        T create();
    }

    @Column(Columns.ID)
    public long mId = 0;
}
