/*
 * Wraps a native SQLite prepared statement and binds values to its parameters, either with one
 * typed call per index or through bind(Object...), which checks the argument count and routes each
 * value by its runtime type via typeOfObject. reset clears the bindings and rewinds the statement
 * so it can be reused. When the last reference is released, the statement is detached under the
 * object's lock and then closed.
 */
package top.weldenix.sqlite;

import javax.annotation.Nonnull;

import org.sqlite.jni.wrapper.Sqlite;
import org.sqlite.jni.wrapper.SqliteException;

public class SQLiteProgram extends SQLiteClosable {
    protected volatile Sqlite.Stmt stmt;

    /* package */ SQLiteProgram(@Nonnull Sqlite.Stmt stmt) {
        this.stmt = stmt;
    }

    /**
     * Bindings are cleared as well as the statement rewound, so a reused statement starts with
     * every parameter unbound.
     */
    public void reset() {
        stmt.clearBindings();
        stmt.reset();
    }

    @Override
    protected void onAllReferencesReleased() {
        Sqlite.Stmt stmt;
        // Swapping the field to null inside the lock lets only one caller take the statement, so
        // it is closed at most once.
        synchronized (this) {
            stmt = this.stmt;
            this.stmt = null;
        }
        if (stmt != null) stmt.close();
    }

    public void bindNull(int index) {
        stmt.bindNull(index);
    }

    public void bindLong(int index, long value) {
        stmt.bindInt64(index, value);
    }

    public void bindDouble(int index, double value) {
        stmt.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        if (value == null) throw new IllegalArgumentException("bind string at index " + index + " is null");
        stmt.bindText(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        if (value == null) throw new IllegalArgumentException("bind blob at index " + index + " is null");
        stmt.bindBlob(index, value);
    }

    public void bind(Object... bindArgs) {
        // A null array counts as zero arguments, which matches a statement that has no parameters.
        int count = bindArgs != null ? bindArgs.length : 0;
        if (count != stmt.bindParameterCount()) {
            throw new SqliteException("Expected " + stmt.bindParameterCount() + " bind arguments but " + count + " were provided.");
        }

        for (int i = 0; i < count; i++) {
            // Parameters are 1-based, so bindArgs[0] goes to index 1.
            bind(i + 1, bindArgs[i]);
        }
    }

    public void bind(int index, Object arg) {
        switch (typeOfObject(arg)) {
            case Sqlite.INTEGER:
                stmt.bindInt64(index, ((Number) arg).longValue());
                break;
            case Sqlite.FLOAT:
                stmt.bindDouble(index, ((Number) arg).doubleValue());
                break;
            case Sqlite.BLOB:
                stmt.bindBlob(index, (byte[]) arg);
                break;
            case Sqlite.NULL:
                stmt.bindNull(index);
                break;
            // Reached for TEXT, which covers every type typeOfObject does not match; a BigInteger,
            // for example, binds as its decimal string.
            default:
                if (arg instanceof Boolean) {
                    // Booleans are bound as 1 or 0.
                    stmt.bindInt64(index, ((Boolean) arg).booleanValue() ? 1 : 0);
                } else {
                    stmt.bindText(index, arg.toString());
                }
                break;
        }
    }

    private static int typeOfObject(Object obj) {
        if (obj == null) return Sqlite.NULL;
        if (obj instanceof byte[]) return Sqlite.BLOB;
        if (obj instanceof Float || obj instanceof Double) return Sqlite.FLOAT;
        if (obj instanceof Long || obj instanceof Integer || obj instanceof Short || obj instanceof Byte) return Sqlite.INTEGER;
        return Sqlite.TEXT;
    }
}
