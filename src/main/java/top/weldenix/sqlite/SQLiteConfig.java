package top.weldenix.sqlite;

import javax.annotation.Nonnull;

/**
 * {@code SQLiteConfig} used for {@link SQLiteOpenHelper} constructor.
 *
 */
public class SQLiteConfig {

    /**
     * These bits are combined with | and passed unchanged to Sqlite.open. The Builder default
     * OPEN_READWRITE | OPEN_CREATE | OPEN_NOMUTEX is 2 + 4 + 32768 = 32774.
     */
    public static final int OPEN_READWRITE = 2;

    public static final int OPEN_READONLY = 1;

    public static final int OPEN_CREATE = 4;

    public static final int OPEN_NOMUTEX = 32768;

    public static final int OPEN_FULLMUTEX = 65536;

    /**
     * Set result codes, similar to: <code>PRAGMA extended_result_codes</code>.
     */
    public static final int OPEN_EXRESCODE = 33554432;

    // 内存数据库：单例
    public static final String MEMORY_DB_PATH = ":memory:";

    public final String path;          // database name
    public final String password;      // database password
    public final int version;          // database version, start at 1
    public final int openFlags;        // db open flags, see: OPEN_*
    public final int busyTimeout;      // busy timeout in milli-seconds
    public final String journalMode;   // journal_mode: DELETE, TRUNCATE, PERSIST, MEMORY, WAL, OFF
    /**
     * It is also skipped when journalMode is null, because the connection sets wal_autocheckpoint
     * only inside the journal-mode branch.
     */
    public final int walAutoCheckpoint;// wal_autocheckpoint, applied only when > 0
    public final String syncMode;      // synchronous mode: EXTRA, FULL, NORMAL, OFF

    public static Builder builder() {
        return new Builder();
    }

    private SQLiteConfig(Builder builder) {
        this.path = builder.path;
        this.password = builder.password;
        this.version = builder.version;
        this.openFlags = builder.openFlags;
        this.busyTimeout = builder.busyTimeout;
        this.journalMode = builder.journalMode;
        this.walAutoCheckpoint = builder.walAutoCheckpoint;
        this.syncMode = builder.syncMode;
    }

    /**
     * Copies every field of another config; since all fields are final, the copy stays equal to
     * its source.
     */
    public SQLiteConfig(@Nonnull SQLiteConfig from) {
        this.path = from.path;
        this.password = from.password;
        this.version = from.version;
        this.openFlags = from.openFlags;
        this.busyTimeout = from.busyTimeout;
        this.journalMode = from.journalMode;
        this.walAutoCheckpoint = from.walAutoCheckpoint;
        this.syncMode = from.syncMode;
    }

    /**
     * The comparison ignores case, so ":MEMORY:" also counts as the in-memory database, and the
     * pool then keeps one shared connection for it.
     */
    public boolean isMemoryDb() {
        return MEMORY_DB_PATH.equalsIgnoreCase(this.path);
    }

    /**
     * Tests only the OPEN_READONLY bit: the default flags 32774 give false, while 1 or 1|32768
     * give true.
     */
    public boolean isReadOnly(){
        return (openFlags & OPEN_READONLY)!=0;
    }

    public boolean hasPassword() {
        return this.password != null && !this.password.isEmpty();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        private String path = MEMORY_DB_PATH;
        private String password;
        private int version = 1;
        private int openFlags = OPEN_READWRITE | OPEN_CREATE | OPEN_NOMUTEX;
        private int busyTimeout = 1000;
        private String journalMode = JournalMode.WAL;
        private int walAutoCheckpoint;
        private String syncMode;

        private Builder() {
        }

        private Builder(SQLiteConfig config) {
            this.path = config.path;
            this.password = config.password;
            this.version = config.version;
            this.openFlags = config.openFlags;
            this.busyTimeout = config.busyTimeout;
            this.journalMode = config.journalMode;
            this.walAutoCheckpoint = config.walAutoCheckpoint;
            this.syncMode = config.syncMode;
        }

        /**
         * A null or empty path falls back to the in-memory database instead of being stored.
         */
        public Builder setPath(String path) {
            if (path == null || path.isEmpty()) {
                this.path = MEMORY_DB_PATH;
            } else {
                this.path = path;
            }
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Version 0 is rejected because the open helper reads a stored user_version of 0 as a
         * database never created.
         */
        public Builder setVersion(int version) {
            if (version < 1) {
                throw new IllegalArgumentException("version must be >0");
            }
            this.version = version;
            return this;
        }

        public Builder setOpenFlags(int openFlags) {
            this.openFlags = openFlags;
            return this;
        }

        /**
         * ORs the bits into the current flags, so addOpenFlags(OPEN_EXRESCODE) on the default
         * keeps 32774 and adds the extended-result-codes bit.
         */
        public Builder addOpenFlags(int openFlags){
            this.openFlags |= openFlags;
            return this;
        }

        /**
         * Clears the given bits with AND NOT: removeOpenFlags(OPEN_NOMUTEX) on the default 32774
         * leaves 6, which is read-write plus create.
         */
        public Builder removeOpenFlags(int openFlags){
            this.openFlags &= ~openFlags;
            return this;
        }

        public Builder setBusyTimeout(int timeout) {
            this.busyTimeout = timeout;
            return this;
        }

        public Builder setJournalMode(String mode) {
            this.journalMode = mode;
            return this;
        }

        public Builder setWalAutoCheckpoint(int checkpoint) {
            this.walAutoCheckpoint = checkpoint;
            return this;
        }

        public Builder setSynchronous(String syncMode) {
            this.syncMode = syncMode;
            return this;
        }

        public SQLiteConfig build() {
            return new SQLiteConfig(this);
        }
    }

}
