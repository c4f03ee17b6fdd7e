/*
 * Stand-in for the Sqlite class (with Stmt) of SQLite's Java binding, which no registry serves.
 * It holds only the members this project calls, and does the work on Debian's SQLCipher library
 * (package libsqlcipher0: SQLite with PRAGMA key encryption) through JNA.
 */
package org.sqlite.jni.wrapper;

import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * One database connection. The library has no SQLITE_ENABLE_SQLLOG, so this class calls the
 * callbacks of {@link #libConfigSqlLog} and {@link #libConfigLog} itself.
 */
public final class Sqlite {

  /** Storage classes, as sqlite3_column_type returns them. */
  public static final int INTEGER = 1;
  public static final int FLOAT = 2;
  public static final int TEXT = 3;
  public static final int BLOB = 4;
  public static final int NULL = 5;

  private static final int SQLITE_OK = 0;
  private static final int SQLITE_ROW = 100;
  private static final int SQLITE_DONE = 101;
  // SQLITE_TRANSIENT: SQLite copies the bound value before the call returns
  private static final Pointer TRANSIENT = new Pointer(-1);
  private static final Charset UTF16 = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
      ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE;

  /** The sqlite3_* C functions this class calls. */
  interface Lib extends Library {
    int sqlite3_open_v2(String filename, PointerByReference ppDb, int flags, String zVfs);
    int sqlite3_close_v2(Pointer db);
    String sqlite3_errmsg(Pointer db);
    String sqlite3_errstr(int rc);
    int sqlite3_compileoption_used(String name);
    int sqlite3_changes(Pointer db);
    long sqlite3_last_insert_rowid(Pointer db);
    int sqlite3_prepare_v2(Pointer db, Pointer zSql, int nByte, PointerByReference ppStmt,
                           PointerByReference pzTail);
    String sqlite3_sql(Pointer stmt);
    int sqlite3_step(Pointer stmt);
    int sqlite3_reset(Pointer stmt);
    int sqlite3_clear_bindings(Pointer stmt);
    int sqlite3_finalize(Pointer stmt);
    int sqlite3_bind_parameter_count(Pointer stmt);
    int sqlite3_bind_null(Pointer stmt, int index);
    int sqlite3_bind_int64(Pointer stmt, int index, long value);
    int sqlite3_bind_double(Pointer stmt, int index, double value);
    int sqlite3_bind_text(Pointer stmt, int index, byte[] value, int n, Pointer destructor);
    int sqlite3_bind_blob(Pointer stmt, int index, byte[] value, int n, Pointer destructor);
    int sqlite3_column_count(Pointer stmt);
    String sqlite3_column_name(Pointer stmt, int column);
    int sqlite3_column_type(Pointer stmt, int column);
    int sqlite3_column_int(Pointer stmt, int column);
    long sqlite3_column_int64(Pointer stmt, int column);
    double sqlite3_column_double(Pointer stmt, int column);
    Pointer sqlite3_column_text16(Pointer stmt, int column);
    int sqlite3_column_bytes16(Pointer stmt, int column);
    Pointer sqlite3_column_blob(Pointer stmt, int column);
    int sqlite3_column_bytes(Pointer stmt, int column);
  }

  private static final Lib LIB = Native.load("sqlcipher", Lib.class,
      Collections.singletonMap(Library.OPTION_STRING_ENCODING, "UTF-8"));

  private static volatile ConfigSqlLog sqlLog;
  private static volatile ConfigLog log;

  /** Receives each statement of {@link #prepareMulti}. */
  public interface PrepareMulti {
    void call(Stmt st);
  }

  /** op: 0 after a connection opens, 1 for a statement that ran, 2 before a connection closes. */
  public interface ConfigSqlLog {
    void call(Sqlite db, String sql, int op);
  }

  /** Receives the result code and message of each error. */
  public interface ConfigLog {
    void call(int code, String msg);
  }

  private Pointer db;

  private Sqlite(Pointer db) {
    this.db = db;
  }

  /**
   * Opens a connection with sqlite3_open_v2 flags; on failure the handle is closed and
   * SqliteException thrown.
   */
  public static Sqlite open(String path, int flags) {
    PointerByReference ppDb = new PointerByReference();
    int rc = LIB.sqlite3_open_v2(path, ppDb, flags, null);
    Pointer db = ppDb.getValue();
    if (rc != SQLITE_OK) {
      String msg = db == null ? LIB.sqlite3_errstr(rc) : LIB.sqlite3_errmsg(db);
      LIB.sqlite3_close_v2(db);
      throw error(rc, msg);
    }
    Sqlite sqlite = new Sqlite(db);
    ConfigSqlLog l = sqlLog;
    if (l != null) l.call(sqlite, null, 0);
    return sqlite;
  }

  /** Closes the connection; a second call does nothing. */
  public void close() {
    if (db == null) return;
    ConfigSqlLog l = sqlLog;
    if (l != null) l.call(this, null, 2);
    LIB.sqlite3_close_v2(db);
    db = null;
  }

  /** Prepares the first statement of sql. */
  public Stmt prepare(String sql) {
    Memory text = utf8(sql);
    Stmt st = prepare(text, 0, null);
    if (st == null) throw error(1, "no SQL statement in: " + sql);
    return st;
  }

  /** Prepares sql statement by statement and hands each one to the visitor. */
  public void prepareMulti(String sql, PrepareMulti visitor) {
    Memory text = utf8(sql);
    PointerByReference tail = new PointerByReference();
    long offset = 0;
    while (offset < text.size() - 1) {
      Stmt st = prepare(text, offset, tail);
      long next = Pointer.nativeValue(tail.getValue()) - Pointer.nativeValue(text);
      if (st != null) visitor.call(st);
      if (next <= offset) break;
      offset = next;
    }
  }

  private Stmt prepare(Memory text, long offset, PointerByReference tail) {
    PointerByReference ppStmt = new PointerByReference();
    int rc = LIB.sqlite3_prepare_v2(db, text.share(offset), (int) (text.size() - offset), ppStmt,
        tail);
    if (rc != SQLITE_OK) throw error(rc, LIB.sqlite3_errmsg(db));
    Pointer p = ppStmt.getValue();
    return p == null ? null : new Stmt(this, p);
  }

  /** Rows changed by the last INSERT, UPDATE or DELETE. */
  public int changes() {
    return LIB.sqlite3_changes(db);
  }

  public long lastInsertRowId() {
    return LIB.sqlite3_last_insert_rowid(db);
  }

  /** Whether the library was built with the option, named without its SQLITE_ prefix. */
  public static boolean compileOptionUsed(String option) {
    return LIB.sqlite3_compileoption_used(option) != 0;
  }

  public static String errstr(int rc) {
    return LIB.sqlite3_errstr(rc);
  }

  public static void libConfigSqlLog(ConfigSqlLog callback) {
    sqlLog = callback;
  }

  public static void libConfigLog(ConfigLog callback) {
    log = callback;
  }

  private static Memory utf8(String s) {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    Memory m = new Memory(bytes.length + 1);
    m.write(0, bytes, 0, bytes.length);
    m.setByte(bytes.length, (byte) 0);
    return m;
  }

  /**
   * The log callback hears only errors this class turns into exceptions, so an error code that
   * step(false) returns is never reported. SQLite's own SQLITE_CONFIG_LOG callback is called by
   * the library itself and also gets errors that the caller never throws on.
   */
  private static SqliteException error(int rc, String msg) {
    ConfigLog l = log;
    if (l != null) l.call(rc, msg);
    return new SqliteException(msg);
  }

  // an empty value is bound from a one-byte buffer, since a NULL pointer binds SQL NULL
  private static byte[] nonNull(byte[] value) {
    return value.length == 0 ? new byte[1] : value;
  }

  /** One prepared statement. */
  public static final class Stmt {
    private final Sqlite db;
    private Pointer stmt;
    private boolean running;

    private Stmt(Sqlite db, Pointer stmt) {
      this.db = db;
      this.stmt = stmt;
    }

    public Sqlite getDb() {
      return db;
    }

    /**
     * Returns sqlite3_step's code; with throwOnError, any code but 100 (row) and 101 (done)
     * throws.
     */
    public int step(boolean throwOnError) {
      if (!running) {
        running = true;
        ConfigSqlLog l = sqlLog;
        if (l != null) l.call(db, LIB.sqlite3_sql(stmt), 1);
      }
      int rc = LIB.sqlite3_step(stmt);
      if (throwOnError && rc != SQLITE_ROW && rc != SQLITE_DONE) {
        throw error(rc, LIB.sqlite3_errmsg(db.db));
      }
      return rc;
    }

    public void reset() {
      if (stmt == null) return;
      running = false;
      LIB.sqlite3_reset(stmt);
    }

    public void clearBindings() {
      if (stmt != null) LIB.sqlite3_clear_bindings(stmt);
    }

    /** Finalizes the statement; a second call does nothing. */
    public void finalizeStmt() {
      if (stmt == null) return;
      LIB.sqlite3_finalize(stmt);
      stmt = null;
    }

    public void close() {
      finalizeStmt();
    }

    public int bindParameterCount() {
      return LIB.sqlite3_bind_parameter_count(stmt);
    }

    public void bindNull(int index) {
      check(LIB.sqlite3_bind_null(stmt, index));
    }

    public void bindInt64(int index, long value) {
      check(LIB.sqlite3_bind_int64(stmt, index, value));
    }

    public void bindDouble(int index, double value) {
      check(LIB.sqlite3_bind_double(stmt, index, value));
    }

    public void bindText(int index, String value) {
      byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
      check(LIB.sqlite3_bind_text(stmt, index, nonNull(bytes), bytes.length, TRANSIENT));
    }

    public void bindBlob(int index, byte[] value) {
      check(LIB.sqlite3_bind_blob(stmt, index, nonNull(value), value.length, TRANSIENT));
    }

    private void check(int rc) {
      if (rc != SQLITE_OK) throw error(rc, LIB.sqlite3_errmsg(db.db));
    }

    public int columnCount() {
      return LIB.sqlite3_column_count(stmt);
    }

    public String columnName(int column) {
      return LIB.sqlite3_column_name(stmt, column);
    }

    public int columnType(int column) {
      return LIB.sqlite3_column_type(stmt, column);
    }

    public int columnInt(int column) {
      return LIB.sqlite3_column_int(stmt, column);
    }

    public long columnInt64(int column) {
      return LIB.sqlite3_column_int64(stmt, column);
    }

    public double columnDouble(int column) {
      return LIB.sqlite3_column_double(stmt, column);
    }

    /** The value as text; null for SQL NULL. */
    public String columnText16(int column) {
      if (columnType(column) == NULL) return null;
      Pointer p = LIB.sqlite3_column_text16(stmt, column);
      if (p == null) return "";
      return new String(p.getByteArray(0, LIB.sqlite3_column_bytes16(stmt, column)), UTF16);
    }

    /** The value as bytes; null for SQL NULL. */
    public byte[] columnBlob(int column) {
      if (columnType(column) == NULL) return null;
      Pointer p = LIB.sqlite3_column_blob(stmt, column);
      if (p == null) return new byte[0];
      return p.getByteArray(0, LIB.sqlite3_column_bytes(stmt, column));
    }
  }
}
