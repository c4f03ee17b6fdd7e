/*
 * Maps registered entity classes to SQLite tables and runs CRUD statements on one
 * SQLiteConnection. Each call looks up the class's TableInfo, builds SQL from its escaped names
 * and passes values as bound arguments, while caller-supplied where clauses are appended as raw
 * SQL. Insert and update get their columns and arguments from Row. Reads go through a
 * CursorIterator, which builds one entity per row by reflection and must be closed to release its
 * cursor. The connection is closed once all references to the DAO are released.
 */
package top.weldenix.simple;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import top.weldenix.simple.meta.TableInfo;
import top.weldenix.simple.type.Row;
import top.weldenix.simple.type.SimpleType;
import top.weldenix.sqlite.Cursor;
import top.weldenix.sqlite.SQLiteClosable;
import top.weldenix.sqlite.SQLiteConnection;
import top.weldenix.sqlite.SQLiteWhere;

public class SimpleDao extends SQLiteClosable {
    /**
     * Set to null under the DAO's lock when the DAO is released.
     */
    private SQLiteConnection conn;
    private final Map<Class<?>, TableInfo> tables;

    SimpleDao(@Nonnull SQLiteConnection conn, @Nonnull Map<Class<?>, TableInfo> tables) {
        this.conn = conn;
        this.tables = tables;
    }

    /**
     * Lookup is by exact class, so a subclass of a registered entity is rejected with
     * SimpleException.
     */
    @Nonnull
    private TableInfo table(Class<?> clazz) {
        TableInfo table = tables.get(clazz);
        if (table == null) {
            throw new SimpleException("Undeclared table: " + clazz.getName());
        }
        return table;
    }

    public SQLiteConnection.Transaction beginTransaction() {
        return conn.beginTransaction();
    }

    public SQLiteConnection.Transaction beginTransaction(int mode) {
        return conn.beginTransaction(mode);
    }

    public void executeInTransaction(Runnable runnable) {
        conn.executeInTransaction(runnable);
    }

    public void executeInTransaction(int mode, Runnable runnable) {
        conn.executeInTransaction(mode, runnable);
    }

    public void drop(Class<?> clazz) {
        TableInfo table = table(clazz);
        String sql = "DROP TABLE IF EXISTS " + table.escapedName;
        conn.execute(sql);
    }

    /**
     * A null or empty clause deletes every row; the result is whatever executeUpdateDelete
     * returns.
     */
    private long delete(TableInfo table, String whereClause, Object... whereArgs) {
        String sql = "DELETE FROM " + table.escapedName;
        if (whereClause != null && !whereClause.isEmpty()) {
            sql += " WHERE " + whereClause;
        }
        return conn.executeUpdateDelete(sql, whereArgs);
    }

    public long delete(Class<?> clazz) {
        return delete(table(clazz), null);
    }

    public long delete(Class<?> clazz, String whereClause, Object... whereArgs) {
        return delete(table(clazz), whereClause, whereArgs);
    }

    /**
     * Binds key to the primary-key placeholder from SQLiteWhere.eq, so the table must have a
     * primary key or table.pk is null.
     */
    public long delete(Class<?> clazz, Object key) {
        TableInfo table = table(clazz);
        return delete(table, SQLiteWhere.eq(table.pk.escapedName), key);
    }

    /**
     * A null bean deletes nothing and returns 0; otherwise the row whose key equals the bean's
     * current key field is deleted.
     */
    public long delete(Object bean) {
        if (bean == null) {
            return 0L;
        }
        TableInfo table = table(bean.getClass());
        Object key = getKey(table, bean);
        return delete(table, SQLiteWhere.eq(table.pk.escapedName), key);
    }

    public long insert(@Nonnull Object bean) {
        return insert(bean, "ABORT");
    }

    /**
     * onConflict is spliced into INSERT OR ..., so it must be a SQLite conflict keyword such as
     * ABORT, REPLACE or IGNORE.
     */
    public long insert(@Nonnull Object bean, @Nonnull String onConflict) {
        TableInfo table = table(bean.getClass());

        Row row = Row.forInsert(table, bean);

        String sql = "INSERT OR " + onConflict + " INTO " + table.escapedName //
                + "(" + row.toInsertColumns() + ")" //
                + " VALUES " + "(" + row.toInsertValues() + ")";

        long id = conn.executeInsert(sql, row.toInsertArgs());
        // A result of -1 skips this step, and the table needs a primary key here. With
        // AUTOINCREMENT, a returned id of 7 is written into the key field as a Long, so that field
        // must accept a Long value.
        if (id != -1 && table.pk.ai) /* want id */ {
            setKey(table, bean, id);
        }
        return id;
    }

    public long update(@Nonnull Object bean) {
        return update(bean, "ABORT");
    }

    public long update(@Nonnull Object bean, @Nonnull String onConflict) {
        TableInfo table = table(bean.getClass());

        Object key = getKey(table, bean);
        // Returns 0 without touching the database when the key is null or Row.forUpdate finds no
        // columns to set.
        if (key == null) {
            return 0L; // ERROR: no key
        }

        Row row = Row.forUpdate(table, bean);
        if (row.isEmpty()) {
            return 0L; // WARNING: no changed columns
        }

        String sql = "UPDATE OR " + onConflict + " " + table.escapedName //
                + " SET " + row.toUpdateValues() //
                + " WHERE " + SQLiteWhere.eq(table.pk.escapedName);

        // The key is given to Row, so one argument array covers both the SET placeholders and the
        // WHERE placeholder.
        return conn.executeUpdateDelete(sql, row.toUpdateArgs(key));
    }

    public long count(Class<?> clazz) {
        return count(clazz, null);
    }

    /**
     * A null or empty clause counts every row, as in delete.
     */
    public long count(Class<?> clazz, String whereClause, Object... whereArgs) {
        TableInfo table = table(clazz);
        String sql = "SELECT COUNT(*) FROM " + table.escapedName;
        if (whereClause != null && !whereClause.isEmpty()) {
            sql += " WHERE " + whereClause;
        }
        return conn.executeForLong(sql, whereArgs);
    }

    /**
     * Returns null when no row has that key, because next returns null on an exhausted cursor.
     */
    public <T> T findByKey(@Nonnull Class<T> clazz, Object key) {
        TableInfo table = table(clazz);
        return first(clazz, SQLiteWhere.eq(table.pk.escapedName), key);
    }

    public <T> T first(@Nonnull Class<T> type, String whereClause, Object... whereArgs) {
        TableInfo table = table(type);
        String sql = "SELECT * FROM " + table.escapedName;
        if (whereClause != null && !whereClause.isEmpty()) {
            sql += " WHERE " + whereClause;
        }
        sql += " LIMIT 1";

        // Only the first row is read, and try-with-resources closes the iterator whether or not
        // next throws.
        try (CursorIterator<T> it = query(type, sql, whereArgs)) {
            return it.next();
        }
    }

    public <T> CursorIterator<T> iterator(Class<T> type) {
        return iterator(type, null);
    }

    public <T> CursorIterator<T> iterator(Class<T> type, String whereClause, Object... whereArgs) {
        TableInfo table = table(type);
        String sql = "SELECT * FROM " + table.escapedName;
        if (whereClause != null && !whereClause.isEmpty()) {
            sql += " WHERE " + whereClause;
        }
        // The returned iterator owns this cursor, and the caller must close it.
        Cursor cursor = conn.query(sql, whereArgs);
        return new CursorIterator<T>(type, table, cursor);
    }

    /**
     * Runs the SQL as given, but maps each row with the TableInfo registered for type, whatever
     * table the SQL reads.
     */
    public <T> CursorIterator<T> query(Class<T> type, String sql, Object... args) {
        TableInfo table = table(type);
        Cursor cursor = conn.query(sql, args);
        return new CursorIterator<T>(type, table, cursor);
    }

    /**
     * Reads every remaining row into a new list, one new entity per row, and wraps any reflection
     * or read failure in SimpleException; the cursor is left open.
     */
    private static <T> List<T> getEntitiesFromCursor(Cursor cursor, Class<T> type, TableInfo table) {
        try {
            List<T> result = new ArrayList<>();
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.next()) {
                T entity = constructor.newInstance();
                parseEntityFromCursor(cursor, table, entity);
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new SimpleException(e);
        }
    }

    private static <T> void parseEntityFromCursor(Cursor cursor, TableInfo table, T instance) {
        for (TableInfo.ColumnInfo column : table.columns) {
            // The field's Java type picks the SimpleType that copies the cursor value into the
            // instance.
            SimpleType.find(column.field.getType()).toFieldValue(cursor, column, instance);
        }
    }

    /**
     * Makes the key field accessible so private fields work; a table without a key fails with a
     * NullPointerException inside the try, which is wrapped like any other failure.
     */
    private static Object getKey(TableInfo table, Object bean) {
        try {
            Field field = table.pk.field;
            field.setAccessible(true);
            return field.get(bean);
        } catch (Exception e) {
            throw new SimpleException(e, "[%s]Can't get key.", table.name);
        }
    }

    private static void setKey(TableInfo table, Object bean, Object key) {
        try {
            Field field = table.pk.field;
            field.setAccessible(true);
            field.set(bean, key);
        } catch (Exception e) {
            throw new SimpleException(e, "[%s]Can't set key.", table.name);
        }
    }

    /**
     * The field is cleared inside the lock and the connection is closed outside it, so concurrent
     * releases close the connection only once.
     */
    @Override
    protected void onAllReferencesReleased() {
        SQLiteConnection conn;
        synchronized (this) {
            conn = this.conn;
            this.conn = null;
        }
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Callers loop on next until it returns null, because hasNext always throws.
     */
    public static class CursorIterator<E> implements Iterator<E>, Closeable {
        private final Class<E> type;
        private final TableInfo table;
        /**
         * Nulled by close, so a second close does nothing and next after close throws
         * NullPointerException.
         */
        private Cursor cursor;

        private CursorIterator(@Nonnull Class<E> type, @Nonnull TableInfo table,
                @Nonnull Cursor cursor) {
            this.type = type;
            this.table = table;
            this.cursor = cursor;
        }

        public boolean hasNext() {
            throw new UnsupportedOperationException("hasNext");
        }

        /**
         * Returns null once the cursor is exhausted. Each row yields a new entity built with the
         * no-arg constructor, made accessible first, so it may be private.
         */
        public E next() {
            if (!cursor.next()) {
                return null;
            }

            try {
                Constructor<E> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                E entity = constructor.newInstance();
                parseEntityFromCursor(cursor, table, entity);
                return entity;
            } catch (Exception e) {
                throw new SimpleException(e);
            }
        }

        public void close() {
            Cursor cursor;
            synchronized (this) {
                cursor = this.cursor;
                this.cursor = null;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
