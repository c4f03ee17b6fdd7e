/*
 * Holds the SQLite type names INTEGER, TEXT, REAL and BLOB as string constants.
 */
package top.weldenix.simple.meta;

/**
 * 字段类型
 */
public interface ColumnType {

    String INTEGER = "INTEGER";
    String TEXT = "TEXT";
    String REAL = "REAL";
    String BLOB = "BLOB";
}
