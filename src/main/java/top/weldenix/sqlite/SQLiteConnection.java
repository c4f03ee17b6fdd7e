package top.weldenix.sqlite;

import java.io.Closeable;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.jni.wrapper.Sqlite;
import org.sqlite.jni.wrapper.SqliteException;

import top.weldenix.LogName;

/**
 * {@code SQLiteConnection} used to query, execute operations on SQLite database.
 *
 */
public class SQLiteConnection implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(LogName.SQLITE);

    /// Transaction begin mode: DEFERRED / IMMEDIATE / EXCLUSIVE ///
    /**
     * Specifies that the transaction should not actually start until
     * the database is first accessed.
     */
    public static final int DEFERRED = 0;
    /**
     * Specifies that the transaction should start immediately.
     */
    public static final int IMMEDIATE = 1;
    /**
     * Specifies that the transaction should start immediately and keep
     * the database locked until that transaction completes.
     */
    public static final int EXCLUSIVE = 2;

    /**
     * The pool that close() returns this connection to; it also supplies the id and the config.
     */
    private final SQLiteConnectionPool pool;
    private final int id;
    private final SQLiteConfig config;

    /**
     * The native handle, null before open() succeeds and after release(); isOpen() reports exactly
     * this.
     */
    private Sqlite sqlite;
    /**
     * Counts how many times the pool handed this connection out again from its cache; zero means
     * freshly opened.
     */
    private int reused;

    /**
     * The constructor only takes the id and config, and open() then creates the handle. A failure
     * therefore throws before the pool counts or caches the connection.
     */
    static SQLiteConnection open(@Nonnull SQLiteConnectionPool pool) {
        SQLiteConnection conn = new SQLiteConnection(pool);
        conn.open();
        return conn;
    }

    private SQLiteConnection(SQLiteConnectionPool pool) {
        this.pool = pool;
        this.id = pool.nextConnectionId();
        this.config = pool.config();
    }

    @Override
    public String toString() {
        // Renders id/reused/identity hash: the third connection opened and handed out again twice
        // shows as SQLiteConnection[3/2/...].
        return "SQLiteConnection[" + id + "/" + reused + "/" + Integer.toHexString(hashCode()) + "]";
    }

    private void open() {
        try {
            this.sqlite = Sqlite.open(config.path, config.openFlags);
            LOG.info("connection opened: id={}, path={}, flags=0x{}", id, config.path, Integer.toHexString(config.openFlags));
            // 内存数据库，设置密码没有意义
            if (!config.isMemoryDb() && config.hasPassword()) {
                execute("PRAGMA key='" + config.password.replace("'", "''") + "'");
            }
            if (config.busyTimeout > 0) {
                execute("PRAGMA busy_timeout=" + config.busyTimeout);
            }
            if (config.journalMode != null) {
                execute("PRAGMA journal_mode=" + config.journalMode);
                // Nested so the checkpoint interval is only set when a journal mode was also
                // requested.
                if (config.walAutoCheckpoint > 0) {
                    execute("PRAGMA wal_autocheckpoint=" + config.walAutoCheckpoint);
                }
            }
            if (config.syncMode != null) {
                execute("PRAGMA synchronous=" + config.syncMode);
            }
        } catch (SqliteException e) {
            // Released, not handed to the pool, so the next getConnection opens afresh.
            this.release();
            throw e;
        }
    }

    public String name() {
        return config.path;
    }

    /**
     * The pool calls this each time it hands out a cached connection; it returns this so the call
     * can sit inside a log statement.
     */
    public SQLiteConnection reuse() {
        this.reused++;
        return this;
    }

    public boolean isReused() {
        return reused > 0;
    }

    public boolean isOpen() {
        return sqlite != null;
    }

    /**
     * The handle is swapped to null under the lock, so two concurrent calls cannot both close it.
     * The native close runs outside the lock, and a second call finds null and does nothing.
     */
    public void release() {
        Sqlite sqlite;
        synchronized (this) {
            sqlite = this.sqlite;
            this.sqlite = null;
        }
        if (sqlite != null) {
            sqlite.close();
            LOG.info("connection closed: id={}, reused={}", id, reused);
        }
    }

    @Override
    public void close() {
        // A released connection is ignored. An open one goes to the pool, which either keeps it
        // for reuse or releases it.
        if (isOpen()) {
            pool.recycle(this);
        }
    }

    public void shrinkMemory() {
        execute("PRAGMA shrink_memory");
    }

    /**
     * {@code Transaction} class used for {@link SQLiteConnection#beginTransaction()}.
     */
    public class Transaction implements Closeable {

        /**
         * close() reads this to choose between COMMIT and ROLLBACK; it stays false unless
         * setSuccessful() is called.
         */
        private volatile boolean successful;

        private Transaction(int mode) {
            // The transaction begins as soon as the object is built, so create it inside
            // try-with-resources to be sure close() ends it.
            begin(mode);
        }

        // 只有标记为“成功”了，在 close() 才会提交事务
        public void setSuccessful() {
            this.successful = true;
        }

        @Override
        public void close() {
            // Any exit without setSuccessful() rolls back, including an exception thrown inside
            // the try block.
            if (successful) {
                commit();
            } else {
                rollback();
            }
        }
    }

    public Transaction beginTransaction() {
        return new Transaction(DEFERRED);
    }

    public Transaction beginTransaction(int mode) {
        return new Transaction(mode);
    }

    public void executeInTransaction(Runnable runnable) {
        // If the runnable throws, setSuccessful() is skipped and close() rolls back. The
        // runnable's exception propagates, and any exception from ROLLBACK is attached to it as
        // suppressed.
        try (Transaction tx = beginTransaction()) {
            runnable.run();
            tx.setSuccessful();
        }
    }

    public void executeInTransaction(int mode, Runnable runnable) {
        try (Transaction tx = beginTransaction(mode)) {
            runnable.run();
            tx.setSuccessful();
        }
    }

    public void begin() {
        begin(DEFERRED);
    }

    /**
     * Any mode other than IMMEDIATE or EXCLUSIVE yields a plain BEGIN, which SQLite treats as
     * deferred; mode 7, for example, still runs "BEGIN".
     */
    public void begin(int mode) {
        String sql = "BEGIN";
        if (mode == IMMEDIATE) {
            sql += " IMMEDIATE";
        } else if (mode == EXCLUSIVE) {
            sql += " EXCLUSIVE";
        }
        execute(sql);
    }

    public void commit() {
        execute("COMMIT");
    }

    public void rollback() {
        execute("ROLLBACK");
    }

    /**
     * Reads the database's user_version number.
     */
    public int getVersion() {
        // user_version is read as a long and narrowed to int; a freshly created database reports
        // 0.
        return (int) executeForLong("PRAGMA user_version");
    }

    public void setVersion(int version) {
        execute("PRAGMA user_version=" + version);
    }

    public void setJournalMode(String journalMode) {
        execute("PRAGMA journal_mode=" + journalMode);
    }

    /**
     * Execute multiple SQL statements, drain and discard all results.
     * <strong>Should NOT be used</strong> when non-statement arguments needed!
     */
    public void executeMulti(@Nonnull String sql) {
        // Called for each statement parsed out of sql. Its rows are stepped through and dropped,
        // and it is finalized in finally even when step throws.
        final Sqlite.PrepareMulti pm = stmt -> {
            try {
                int sRc;
                // 100 == SQLITE_ROW: keep stepping while rows are returned
                do {
                    sRc = stmt.step(true);
                } while (100 == sRc);
            } finally {
                stmt.finalizeStmt();
            }
        };
        sqlite.prepareMulti(sql, pm);
    }

    // statements

    public SQLiteStatement prepare(@Nonnull String sql) {
        Sqlite.Stmt stmt = sqlite.prepare(sql);
        return new SQLiteStatement(stmt);
    }

    public void execute(@Nonnull String sql, Object... bindArgs) {
        // Each helper prepares, binds and runs one statement; try-with-resources closes it even
        // when binding or running fails.
        try (SQLiteStatement statement = prepare(sql)) {
            statement.bind(bindArgs);
            statement.execute();
        }
    }

    public long executeUpdateDelete(@Nonnull String sql, Object... bindArgs) {
        try (SQLiteStatement statement = prepare(sql)) {
            statement.bind(bindArgs);
            return statement.executeUpdateDelete();
        }
    }

    public long executeInsert(@Nonnull String sql, Object... bindArgs) {
        try (SQLiteStatement statement = prepare(sql)) {
            statement.bind(bindArgs);
            return statement.executeInsert();
        }
    }

    public long executeForLong(@Nonnull String sql, Object... bindArgs) {
        try (SQLiteStatement statement = prepare(sql)) {
            statement.bind(bindArgs);
            return statement.executeForLong();
        }
    }

    public String executeForString(@Nonnull String sql, Object... bindArgs) {
        try (SQLiteStatement statement = prepare(sql)) {
            statement.bind(bindArgs);
            return statement.executeForString();
        }
    }

    /// cursor ///
    public Cursor query(@Nonnull String sql, Object... bindArgs) {
        Sqlite.Stmt stmt = sqlite.prepare(sql);
        SQLiteCursor cursor = new SQLiteCursor(stmt);
        // The cursor is returned open, and the caller must close it. Only a failed bind closes it
        // here, since the caller would never receive it.
        try {
            cursor.bind(bindArgs);
        } catch (RuntimeException e) {
            cursor.close();
            throw e;
        }
        return cursor;
    }

}
