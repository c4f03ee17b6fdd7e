package top.weldenix.sqlite;

import javax.annotation.Nonnull;

import org.sqlite.jni.wrapper.Sqlite;

public class SQLiteStatement extends SQLiteProgram {
    /* package */ SQLiteStatement(@Nonnull Sqlite.Stmt stmt) {
        super(stmt);
    }

    public void execute() {
        stmt.step(true);
    }

    public long executeUpdateDelete() {
        stmt.step(true);
        return stmt.getDb().changes();
    }

    /**
     * Returns -1 unless the step ends in SQLITE_DONE and changes a row (an ignored insert changes
     * none); otherwise returns the connection's last insert rowid.
     */
    public long executeInsert() {
        int rc = stmt.step(true);
        // 101 is SQLITE_DONE
        if (rc != 101 || stmt.getDb().changes() == 0) return -1;
        return stmt.getDb().lastInsertRowId();
    }

    /**
     * Reads only column 0 of the first row after a single step.
     */
    public long executeForLong() {
        stmt.step(true);
        return stmt.columnInt64(0);
    }

    public String executeForString() {
        stmt.step(true);
        return stmt.columnText16(0);
    }
}
