/*
 * Reads query results from one prepared statement. The constructor builds name and index maps from
 * the statement's columns once. next() steps the statement to the following row, and the getters
 * read that row's columns straight from the native statement. get() chooses a Java type from the
 * column's runtime type code.
 */
package top.weldenix.sqlite;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.sqlite.jni.wrapper.Sqlite;

/**
 * {@code SQLiteCursor} used for {@link SQLiteConnection#query(String, Object...)}.
 *
 */
public class SQLiteCursor extends SQLiteProgram implements Cursor {

    /**
     * Both maps are filled once in the constructor, so name lookups need no native call.
     */
    private final Map<Integer, String> columnNames = new HashMap<>();
    // 名称 --> indexes，性能更好
    private final Map<String, Integer> columnIndexes = new HashMap<>();

    SQLiteCursor(Sqlite.Stmt stmt) {
        super(stmt);
        int cnt = stmt.columnCount();
        // init column names and indexes
        for (int i = 0; i < cnt; i++) {
            String name = stmt.columnName(i);
            columnNames.put(i, name);
            // With duplicate column names the later index overwrites the earlier, so
            // getColumnIndex returns the last column with that name.
            columnIndexes.put(name, i);
        }
    }

    @Override
    public boolean next() {
        // 100 == SQLITE_ROW
        return 100 == stmt.step(true);
    }

    @Override
    public int getColumnIndex(String name) {
        // Unknown names, including null, give -1.
        if (!columnIndexes.containsKey(name)) return -1;
        return columnIndexes.get(name);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames.get(columnIndex);
    }

    @Override
    public Collection<String> getColumnNames() {
        // The values come from a HashMap, whose iteration order is not promised to match column
        // order.
        return columnNames.values();
    }

    @Override
    public int getColumnCount() {
        // Asks the statement each time rather than using the map size.
        return stmt.columnCount();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return stmt.columnBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return stmt.columnText16(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return stmt.columnInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return stmt.columnInt64(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        // Reads the value as a double and narrows it, so precision beyond float is lost.
        return (float) stmt.columnDouble(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return stmt.columnDouble(columnIndex);
    }

    /**
     * Same as {@link #getInt(int)}/{@link #getLong(int)} except long value,
     * {@link #getDouble(int)} except decimal value, {@link #getBlob(int)} except bytes value,
     * {@link #getString(int)} except other value.<br>
     * use {@link #getType(int)} first, reduce the value missing.
     */
    @Override
    public Object get(int columnIndex) {
        final int type = stmt.columnType(columnIndex);
        // INTEGER becomes Long, FLOAT Double, STRING String and BLOB byte[]. A NULL column (code
        // 5) or any other code returns null.
        switch (type) {
            case FIELD_TYPE_INTEGER:
                return stmt.columnInt64(columnIndex);
            case FIELD_TYPE_FLOAT:    // jni.sqlite3: FIELD_TYPE_FLOAT == FIELD_TYPE_REAL
                return stmt.columnDouble(columnIndex);
            case FIELD_TYPE_STRING:
                return stmt.columnText16(columnIndex);
            case FIELD_TYPE_BLOB:
                return stmt.columnBlob(columnIndex);
            default:
                return null;
        }
    }

    @Override
    public int getType(int columnIndex) {
        return stmt.columnType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        // The type is read from the current row, so the answer can change from row to row.
        return stmt.columnType(columnIndex) == FIELD_TYPE_NULL;
    }

}
