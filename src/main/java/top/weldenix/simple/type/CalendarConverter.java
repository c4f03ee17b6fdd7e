/*
 * Stores Calendar fields as epoch milliseconds in an INTEGER column, converting in both
 * directions.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;
import java.util.Calendar;

import javax.annotation.Nonnull;

import top.weldenix.sqlite.Cursor;

final class CalendarConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {Calendar.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        // Calendar.getInstance supplies the default time zone and locale; only the instant comes
        // from the stored milliseconds.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cursor.getLong(columnIndex));
        return c;
    }

    @Override
    protected Object toBindArg0(@Nonnull Object value) {
        // Binds getTimeInMillis, the same number that getLong reads back.
        return ((Calendar) value).getTimeInMillis();
    }
}
