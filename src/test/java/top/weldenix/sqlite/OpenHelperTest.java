/*
 * Checks how SQLiteOpenHelper chooses its setup callbacks. The stored version against the
 * configured one selects onCreate, a single onUpgrade, refusal or nothing. An in-memory database
 * keeps one connection, so its tables outlive a close. A setup that throws in onConfigure is not
 * kept, and the next request redoes the setup.
 */
package top.weldenix.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.jni.wrapper.SqliteException;

public class OpenHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Helper extends SQLiteOpenHelper {
        /**
         * Records each callback in call order so the tests can compare the sequence.
         */
        final List<String> calls = new ArrayList<>();

        Helper(String path, int version) {
            super(SQLiteConfig.builder().setPath(path).setVersion(version).build());
        }

        @Override
        public void onCreate(SQLiteConnection db) {
            calls.add("create");
            db.execute("CREATE TABLE t(a)");
        }

        @Override
        public void onUpgrade(SQLiteConnection db, int oldVersion, int newVersion) {
            calls.add("upgrade " + oldVersion + "->" + newVersion);
        }

        /**
         * Returns the stored user version and always closes the helper, so the next helper on the
         * path starts from a closed state.
         */
        int version() {
            try (SQLiteConnection conn = getConnection()) {
                return conn.getVersion();
            } finally {
                close();
            }
        }
    }

    @Test
    public void versionDecidesCreateUpgradeOrRefusal() {
        String path = tmp.getRoot() + "/v.db";
        Helper created = new Helper(path, 1);
        assertEquals(1, created.version());
        assertEquals(Collections.singletonList("create"), created.calls);

        Helper upgraded = new Helper(path, 3);
        assertEquals(3, upgraded.version());
        // Going from 1 to 3 calls onUpgrade once with both numbers, not once per step.
        assertEquals(Collections.singletonList("upgrade 1->3"), upgraded.calls);

        // The file now stores 3, so asking for 2 fails on getConnection; the helper is still
        // closed in the catch.
        Helper downgraded = new Helper(path, 2);
        try {
            downgraded.getConnection();
            fail("downgrade must be refused");
        } catch (SqliteException expected) {
            downgraded.close();
        }
        Helper same = new Helper(path, 3);
        assertEquals(3, same.version());
        assertEquals(Collections.emptyList(), same.calls);
    }

    @Test
    public void memoryDatabaseCreatesOnceOnItsOneConnection() {
        // A null path gives an in-memory database. Closing the connection keeps it, and the same
        // object is handed out again with its row intact, while onCreate runs only once.
        Helper helper = new Helper(null, 1);
        SQLiteConnection first = helper.getConnection();
        first.execute("INSERT INTO t VALUES (1)");
        first.close();
        SQLiteConnection second = helper.getConnection();
        assertSame(first, second);
        assertSame(second, helper.getConnection());
        assertEquals(1, second.executeForLong("SELECT count(*) FROM t"));
        assertEquals(Arrays.asList("create"), helper.calls);
        helper.close();
    }

    @Test
    public void failedSetupIsNotReused() {
        Helper helper = new Helper(null, 1) {
            @Override
            public void onConfigure(SQLiteConnection db) {
                calls.add("configure");
                // Throws only on the first call, when the list holds just this entry.
                if (calls.size() == 1) {
                    throw new IllegalStateException("first setup fails");
                }
            }
        };
        try {
            helper.getConnection();
            fail("the failed setup must reach the caller");
        } catch (IllegalStateException expected) {
        }
        SQLiteConnection conn = helper.getConnection();
        assertEquals(0, conn.executeForLong("SELECT count(*) FROM t"));
        // The second request configures again and then creates, and the fresh database's table t
        // is empty.
        assertEquals(Arrays.asList("configure", "configure", "create"), helper.calls);
        helper.close();
    }
}
