/*
 * Maps BigDecimal fields to the default TEXT column and rebuilds each value by parsing the string
 * read from the cursor; binding passes the object through unchanged.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import top.weldenix.sqlite.Cursor;

final class BigDecimalConverter extends ConverterAdapter {
    @Override
    public Class<?>[] support() {
        return new Class[] {BigDecimal.class};
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        return new BigDecimal(cursor.getString(columnIndex));
    }
}
