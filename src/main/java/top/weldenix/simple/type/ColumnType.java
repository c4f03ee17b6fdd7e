/*
 * SQLite type names that converters return from columnType, with TEXT as the default in
 * ConverterAdapter.
 */
package top.weldenix.simple.type;

public interface ColumnType {

    String INTEGER = "INTEGER";
    String TEXT = "TEXT";
    String REAL = "REAL";
    String BLOB = "BLOB";
}
