/*
 * Stores java.sql.Timestamp fields as epoch milliseconds in an INTEGER column.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import javax.annotation.Nonnull;

import top.weldenix.sqlite.Cursor;

final class TimestampConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {Timestamp.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        return new Timestamp(cursor.getLong(columnIndex));
    }

    @Override
    protected Object toBindArg0(@Nonnull Object value) {
        // Only getTime is stored, so nanoseconds below the millisecond are not kept; reading
        // rebuilds the value with new Timestamp(millis).
        return ((Timestamp) value).getTime();
    }
}
