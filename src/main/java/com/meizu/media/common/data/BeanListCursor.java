/*
 * Presents a list of Bean objects as an Android Cursor: row i is list element i, and each column
 * value is read by reflection through the bean's own BeanSchema, using the column name at that
 * index. setList swaps the rows and notifies observers; the numeric getters convert numbers,
 * booleans and numeric text.
 */
package com.meizu.media.common.data;

import android.database.AbstractCursor;

import java.util.List;

/**
 * A cursor over a list of beans: row i is the i-th bean, and each column reads the bean field
 * annotated with that column name. It also carries one extra object for whoever shows the list.
 */
public class BeanListCursor<T extends Bean> extends AbstractCursor {
    /**
     * Column names in the order callers index them; column i reads the field registered under
     * mColumns[i] in each bean's schema.
     */
    private final String[] mColumns;
    private List<T> mList;
    private Object mExtraData;

    public BeanListCursor(String[] columns) {
        mColumns = columns;
    }

    public void setList(List<T> list) {
        mList = list;
        onChange(false);
    }

    public List<T> getList() {
        return mList;
    }

    public void setExtraData(Object extraData) {
        mExtraData = extraData;
    }

    public Object getExtraData() {
        return mExtraData;
    }

    private Object value(int column) {
        // Reads the bean at the cursor's current position. A column the bean's schema lacks reads
        // as null, so getString gives null, the numeric getters give 0 and isNull is true.
        T bean = mList.get(getPosition());
        return bean.getSchema().getValue(bean, mColumns[column]);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String[] getColumnNames() {
        return mColumns;
    }

    @Override
    public String getString(int column) {
        Object v = value(column);
        return v == null ? null : v.toString();
    }

    @Override
    public short getShort(int column) {
        // Narrowing keeps the low bits, so a long of 70000 becomes 4464 as a short.
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Object v = value(column);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        // Other objects are parsed from their text: "42" gives 42, while text that is not a whole
        // number throws NumberFormatException.
        return v == null ? 0 : Long.parseLong(v.toString());
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Object v = value(column);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v == null ? 0 : Double.parseDouble(v.toString());
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}
