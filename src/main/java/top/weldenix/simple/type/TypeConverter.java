/*
 * Contract between entity fields and SQLite columns: the Java types a converter handles, its
 * column type, and conversion in both directions.
 */
package top.weldenix.simple.type;

import top.weldenix.simple.meta.TableInfo;
import top.weldenix.sqlite.Cursor;

public interface TypeConverter {

    Class<?>[] support();

    String columnType();

    Row.Cell toCell(Object entity, TableInfo.ColumnInfo column);

    void toFieldValue(Cursor cursor, TableInfo.ColumnInfo column, Object instance);

    Object toBindArg(Object value);
}
