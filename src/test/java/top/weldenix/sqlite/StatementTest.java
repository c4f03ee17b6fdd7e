/*
 * Exercises SQLiteConnection, SQLiteStatement, Cursor and transactions on a file database in
 * DELETE journal mode with a busy timeout of 0. A second connection therefore fails at once on a
 * lock instead of waiting. Table t declares untyped columns, so typeof reports how each bound Java
 * value was stored. The tests cover argument binding, cursor reads, statement reuse, commit and
 * rollback, lock modes and multi-statement scripts.
 */
package top.weldenix.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.jni.wrapper.SqliteException;

public class StatementTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteOpenHelper helper;
    private SQLiteConnection conn;

    @Before
    public void open() {
        SQLiteConfig config = SQLiteConfig.builder().setPath(tmp.getRoot() + "/st.db")
                .setJournalMode(JournalMode.DELETE).setBusyTimeout(0).build();
        helper = new SQLiteOpenHelper(config) {
            @Override
            public void onCreate(SQLiteConnection db) {
                // Columns without declared types keep each value in the storage class it was bound
                // with.
                db.execute("CREATE TABLE t(i, f, s, b, bl, n, d)");
            }
        };
        conn = helper.getConnection();
    }

    @After
    public void close() {
        conn.close();
        helper.close();
    }

    private long count() {
        return conn.executeForLong("SELECT count(*) FROM t");
    }

    @Test
    public void statementsBindEachKindOfArgument() {
        // Expected storage: int→integer, float→real, String→text, true→integer, byte[]→blob,
        // null→null, BigDecimal→text.
        Object[] row = {7, 2.5f, "text", true, new byte[] {1, 2}, null, new BigDecimal("1.50")};
        assertEquals(1, conn.executeInsert("INSERT INTO t VALUES (?,?,?,?,?,?,?)", row));
        // executeInsert returns the new rowid: 1 for the first row, 2 for this one.
        assertEquals(2, conn.executeInsert("INSERT INTO t(i) VALUES (?)", 8L));
        assertEquals("integer real text integer blob null text", conn.executeForString(
                "SELECT typeof(i)||' '||typeof(f)||' '||typeof(s)||' '||typeof(b)||' '||typeof(bl)"
                        + "||' '||typeof(n)||' '||typeof(d) FROM t WHERE i=7"));
        // b=1 finds the row where true was stored as integer 1; d comes back "1.50" because it was
        // stored as text.
        assertEquals("1.50", conn.executeForString("SELECT d FROM t WHERE b=?", 1));
        // Sets s on both rows and returns the 2 rows changed.
        assertEquals(2, conn.executeUpdateDelete("UPDATE t SET s=?", "x"));
        // A short still binds as an integer and removes row 8, leaving one row.
        conn.execute("DELETE FROM t WHERE i=?", (short) 8);
        assertEquals(1, count());
    }

    @Test
    public void bindIsChecked() {
        try {
            // Two values for one placeholder must fail, and nothing is inserted.
            conn.execute("INSERT INTO t(i) VALUES (?)", 1, 2);
            fail("two arguments for one parameter");
        } catch (SqliteException expected) {
        }
        try (SQLiteStatement st = conn.prepare("INSERT INTO t(s) VALUES (?)")) {
            // A null string is refused before any execute; the count of 0 confirms neither
            // statement wrote a row.
            st.bindString(1, null);
            fail("a null string is refused");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, count());
    }

    @Test
    public void cursorReadsValuesTypesAndNames() {
        // 5000000000 exceeds int range, so getInt must match the plain (int) cast.
        conn.execute("INSERT INTO t(i, f, s, bl) VALUES (5000000000, 1.5, 'é', x'0a0b')");
        try (Cursor c = conn.query("SELECT i, f, s AS word, bl, n FROM t WHERE i>?", 0)) {
            assertEquals(5, c.getColumnCount());
            assertEquals(Arrays.asList("i", "f", "word", "bl", "n"), new ArrayList<>(c.getColumnNames()));
            assertEquals("word", c.getColumnName(2));
            assertEquals(2, c.getColumnIndex("word"));
            // The column is aliased to word, so its source name s is not found and gives -1.
            assertEquals(-1, c.getColumnIndex("s"));
            assertTrue(c.next());
            assertEquals(5000000000L, c.getLong(0));
            assertEquals((int) 5000000000L, c.getInt(0));
            assertEquals(1.5, c.getDouble(1), 0);
            assertEquals(1.5f, c.getFloat(1), 0);
            assertEquals("é", c.getString(2));
            assertArrayEquals(new byte[] {10, 11}, c.getBlob(3));
            // get returns Long for integers, Double for reals, String, byte[] and null, by storage
            // class.
            assertEquals(5000000000L, c.get(0));
            assertEquals(1.5, c.get(1));
            assertEquals("é", c.get(2));
            assertArrayEquals(new byte[] {10, 11}, (byte[]) c.get(3));
            assertNull(c.get(4));
            assertEquals(Cursor.FIELD_TYPE_INTEGER, c.getType(0));
            assertEquals(Cursor.FIELD_TYPE_FLOAT, c.getType(1));
            assertEquals(Cursor.FIELD_TYPE_STRING, c.getType(2));
            assertEquals(Cursor.FIELD_TYPE_BLOB, c.getType(3));
            assertTrue(c.isNull(4));
            assertFalse(c.isNull(0));
            // Only one row was inserted.
            assertFalse(c.next());
        }
    }

    @Test
    public void preparedStatementRunsAgainAfterReset() {
        try (SQLiteStatement st = conn.prepare("INSERT INTO t(i) VALUES (?)")) {
            for (int i = 1; i <= 3; i++) {
                st.bind(i);
                st.execute();
                // reset readies the statement for the next bind; the three runs insert 1+2+3 = 6.
                st.reset();
            }
        }
        assertEquals(6, conn.executeForLong("SELECT sum(i) FROM t"));
    }

    @Test
    public void transactionsCommitOnlyWhenSuccessful() {
        // Closing without setSuccessful rolls the insert back.
        try (SQLiteConnection.Transaction tx = conn.beginTransaction()) {
            conn.execute("INSERT INTO t(i) VALUES (1)");
        }
        assertEquals(0, count());
        try (SQLiteConnection.Transaction tx = conn.beginTransaction()) {
            conn.execute("INSERT INTO t(i) VALUES (1)");
            tx.setSuccessful();
        }
        assertEquals(1, count());
        try {
            // The body's exception reaches the caller and its insert is rolled back, so the count
            // stays at 1.
            conn.executeInTransaction(() -> {
                conn.execute("INSERT INTO t(i) VALUES (2)");
                throw new IllegalStateException("body failed");
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, count());
    }

    @Test
    public void beginModesTakeTheirLocks() {
        try (SQLiteConnection other = helper.getConnection()) {
            // IMMEDIATE takes the write lock, but the other connection can still read.
            conn.begin(SQLiteConnection.IMMEDIATE);
            assertEquals(0, other.executeForLong("SELECT count(*) FROM t"));
            try {
                // A second writer fails at once because the busy timeout is 0.
                other.begin(SQLiteConnection.IMMEDIATE);
                fail("IMMEDIATE holds the write lock");
            } catch (SqliteException expected) {
            }
            conn.commit();

            // An EXCLUSIVE transaction in this journal mode shuts out even a plain read from the
            // other connection.
            conn.executeInTransaction(SQLiteConnection.EXCLUSIVE, () -> {
                try {
                    other.executeForLong("SELECT count(*) FROM t");
                    fail("EXCLUSIVE keeps readers out");
                } catch (SqliteException expected) {
                }
            });
        }
    }

    @Test
    public void scriptRunsEveryStatement() {
        // The semicolon inside the quoted 'a;b', the comment line and the trailing spaces must not
        // break the split, so two rows result.
        conn.executeMulti("INSERT INTO t(s) VALUES ('a;b');\n-- note\nINSERT INTO t(s) VALUES ('c');  ");
        assertEquals("a;b,c", conn.executeForString("SELECT group_concat(s) FROM t"));
    }
}
