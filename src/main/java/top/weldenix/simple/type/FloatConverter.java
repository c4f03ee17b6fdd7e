/*
 * Maps float and Float fields to a REAL column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;

import top.weldenix.sqlite.Cursor;

final class FloatConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {float.class, Float.class};
    }

    @Override
    public String columnType() {
        return ColumnType.REAL;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        // Reads through getFloat, so the field receives a Float, which Field.set can unbox into a
        // float field.
        return cursor.getFloat(columnIndex);
    }
}
