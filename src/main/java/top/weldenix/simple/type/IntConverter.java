/*
 * Maps int and Integer fields to an INTEGER column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;

import top.weldenix.sqlite.Cursor;

final class IntConverter extends ConverterAdapter {
    @Override
    public Class<?>[] support() {
        return new Class[] {int.class, Integer.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        // getInt returns an int that is boxed to Integer, which fits both the primitive and the
        // boxed field type.
        return cursor.getInt(columnIndex);
    }
}
