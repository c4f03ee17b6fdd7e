/*
 * Stores java.util.Date fields as epoch milliseconds in an INTEGER column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;
import java.util.Date;

import javax.annotation.Nonnull;

import top.weldenix.sqlite.Cursor;

final class DateConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {Date.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        return new Date(cursor.getLong(columnIndex));
    }

    @Override
    protected Object toBindArg0(@Nonnull Object value) {
        // getTime gives milliseconds, so a Date 1500 ms after the epoch binds as 1500 and reads
        // back through new Date(1500).
        return ((Date)value).getTime();
    }
}
