/*
 * Maps short and Short fields to an INTEGER column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;

import top.weldenix.sqlite.Cursor;

final class ShortConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {short.class, Short.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        // Reads the value as an int and narrows it to short, so a stored 70000 becomes 4464 (70000
        // minus 65536).
        return (short) cursor.getInt(columnIndex);
    }
}
