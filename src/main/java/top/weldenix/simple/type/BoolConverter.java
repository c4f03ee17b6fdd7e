/*
 * Stores boolean and Boolean fields in an INTEGER column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;

import top.weldenix.sqlite.Cursor;

final class BoolConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {boolean.class, Boolean.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        // Reads the column as text and yields true only for "1"; 0, 2 or any other text gives
        // false. Writing binds the Boolean unchanged.
        return "1".equals(cursor.getString(columnIndex));
    }
}
