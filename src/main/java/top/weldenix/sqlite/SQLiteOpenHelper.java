package top.weldenix.sqlite;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.jni.wrapper.Sqlite;
import org.sqlite.jni.wrapper.SqliteException;

import top.weldenix.LogName;

/**
 * {@code SQLiteOpenHelper}: assist create, upgrade database
 *
 */
public abstract class SQLiteOpenHelper implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(LogName.SQLITE);
    private static volatile boolean isSqlLogEnabled;

    /**
     * Idempotent and process-wide; the flag is set before configuring, so a failed attempt is not
     * retried.
     */
    public static synchronized void enableSqlLog() {
        if (isSqlLogEnabled) {
            return;
        }
        isSqlLogEnabled = true;
        try {
            if (!Sqlite.compileOptionUsed("ENABLE_SQLLOG")) {
                LOG.warn("library was built without SQLITE_ENABLE_SQLLOG");
            }
            // SQLITE_CONFIG_SQLLOG
            Sqlite.libConfigSqlLog((ppDb, sql, op) -> {
                switch (op) {
                    case 0:
                        LOG.debug("SQLLog Opening db: {}", ppDb);
                        break;
                    case 1:
                        LOG.debug("SQLLog {}: {}", ppDb, sql);
                        break;
                    case 2:
                        LOG.debug("SQLLog Closing db: {}", ppDb);
                        break;
                }
            });
            // SQLITE_CONFIG_LOG
            if (Sqlite.compileOptionUsed("ENABLE_NORMALIZE")) {
                Sqlite.libConfigLog((code, msg) -> LOG.debug("ConfigLog: {}:{}", Sqlite.errstr(code), msg));
            }
            LOG.info("SQLLog is enabled");
        } catch (SqliteException e) {
            LOG.warn("SQLLog error: {}", e.getMessage());
        }
    }

    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final SQLiteConnectionPool pool;
    private final SQLiteConfig config;

    public SQLiteOpenHelper(@Nonnull SQLiteConfig config) {
        this.config = config;
        this.pool = new SQLiteConnectionPool(config);
    }

    /**
     * Removes the database and its journal, shared-memory and WAL files; true if any one was
     * deleted.
     */
    public static boolean deleteDatabase(@Nonnull String path) {
        boolean deleted = new File(path).delete();
        deleted |= new File(path + "-journal").delete();
        deleted |= new File(path + "-shm").delete();
        deleted |= new File(path + "-wal").delete();
        return deleted;
    }

    public SQLiteConnection getConnection() {
        if (isClosed()) {
            throw new IllegalStateException("Already closed");
        }
        SQLiteConnection conn = pool.getConnection();
        // Setup and version checks run only on a fresh connection, not on each pooled reuse.
        if (!conn.isReused()) {
            // A connection whose setup fails is released, not pooled, so the next call sets up anew.
            try {
                onConfigure(conn);
                // A memory database always starts empty, so onCreate runs for every new connection.
                if (config.isMemoryDb()) {
                    this.onCreate(conn);
                } else {
                    int version = conn.getVersion();
                    LOG.info("{} version: old={}, new={}", conn, version, config.version);
                    if (version != config.version) {
                        // user_version 0 means no schema yet, which is why config versions start at 1.
                        if (version == 0) {// create new database
                            this.onCreate(conn);
                        } else if (version > config.version) {
                            this.onDowngrade(conn, version, config.version);
                        } else {
                            this.onUpgrade(conn, version, config.version);
                        }
                        // Written only after the callback returns; if it throws, the version stays old
                        // and is checked again next open.
                        conn.setVersion(config.version);
                    }
                }
                onOpen(conn);
            } catch (RuntimeException e) {
                pool.discard(conn);
                throw e;
            }
        }
        return conn;
    }

    public boolean isClosed() {
        return this.closed.get();
    }

    @Override
    public void close() {
        // getAndSet makes a second close a no-op.
        if (closed.getAndSet(true)) {
            return;
        }

        pool.shutdown();
    }

    /// callback ///

    public void onConfigure(SQLiteConnection db) {
        LOG.debug("{} onConfigure...", db);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     */
    public abstract void onCreate(SQLiteConnection db);

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onUpgrade(SQLiteConnection db, int oldVersion, int newVersion) {
        LOG.info("{} onUpgrade(oldVer={}, newVer={})", db, oldVersion, newVersion);
    }

    /**
     * Called when the database needs to be downgraded. This is strictly similar
     * to {@link #onUpgrade} method, but is called whenever current version is
     * newer than requested one.
     * However, this method is not abstract, so it is not mandatory for a customer to
     * implement it. If not overridden, default implementation will reject
     * downgrade and throws SqliteException
     *
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     * @throws SqliteException this method exits, always
     */
    public void onDowngrade(SQLiteConnection db, int oldVersion, int newVersion) {
        // The default refuses any downgrade, so getConnection fails until this is overridden.
        LOG.info("{} onDowngrade(oldVer={}, newVer={})", db, oldVersion, newVersion);
        throw new SqliteException("Cant downgrade database from version " +
                oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteConnection db) {
        LOG.debug("{} onOpen...", db);
    }

}
