/*
 * Declares how query results are read row by row. next() moves to the following row and reports
 * whether there is one. The getters read a column of that row by index, and getColumnIndex maps a
 * name to that index. getType reports one of the FIELD_TYPE_* codes.
 */
package top.weldenix.sqlite;

import java.io.Closeable;
import java.util.Collection;

public interface Cursor extends Closeable {

    int FIELD_TYPE_NULL = 5;
    int FIELD_TYPE_INTEGER = 1;
    int FIELD_TYPE_FLOAT = 2;
    int FIELD_TYPE_STRING = 3;
    int FIELD_TYPE_BLOB = 4;

    boolean next();

    // 名称 --> indexes
    int getColumnIndex(String columnName);

    // index --> 名称
    String getColumnName(int columnIndex);

    Collection<String> getColumnNames();

    int getColumnCount();

    // value
    byte[] getBlob(int columnIndex);

    String getString(int columnIndex);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    float getFloat(int columnIndex);

    double getDouble(int columnIndex);

    Object get(int columnIndex);

    // type
    int getType(int columnIndex);

    boolean isNull(int columnIndex);

    void close();

}
