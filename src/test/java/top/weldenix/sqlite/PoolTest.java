/*
 * Covers connection pooling in SQLiteOpenHelper. A closed connection goes back to the helper and
 * is handed out again without running onConfigure a second time. Closing the helper closes that
 * pooled connection and refuses later requests. A file that is not a database fails on every
 * attempt, and deleteDatabase removes a database together with its side files.
 */
package top.weldenix.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.jni.wrapper.SqliteException;

public class PoolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Helper extends SQLiteOpenHelper {
        int configured;

        Helper(String path) {
            super(SQLiteConfig.builder().setPath(path).build());
        }

        @Override
        public void onConfigure(SQLiteConnection db) {
            // Counts setup runs, so a reused connection can be shown to skip onConfigure.
            configured++;
        }

        @Override
        public void onCreate(SQLiteConnection db) {
        }
    }

    @Test
    public void closedConnectionIsReusedWithoutSetup() {
        Helper helper = new Helper(tmp.getRoot() + "/p.db");
        SQLiteConnection first = helper.getConnection();
        first.close();
        SQLiteConnection second = helper.getConnection();
        assertSame(first, second);
        assertTrue(second.isReused());
        // A single onConfigure call shows the reused connection skipped setup.
        assertEquals(1, helper.configured);
        second.close();

        helper.close();
        // Closing the helper also closed the pooled connection it held.
        assertFalse(second.isOpen());
        try {
            helper.getConnection();
            fail("a closed helper hands out no connection");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void fileThatIsNotADatabaseNeverOpens() throws IOException {
        File file = tmp.newFile("text.db");
        Files.write(file.toPath(), "plain text, not a database at all".getBytes(StandardCharsets.UTF_8));
        Helper helper = new Helper(file.getPath());
        // Two attempts show that the first failure is not cached; each attempt throws
        // SqliteException again.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                helper.getConnection();
                fail("attempt " + attempt + " must fail");
            } catch (SqliteException expected) {
            }
        }
        helper.close();
    }

    @Test
    public void deleteDatabaseRemovesItsFiles() throws IOException {
        String path = tmp.getRoot() + "/d.db";
        Helper helper = new Helper(path);
        try (SQLiteConnection conn = helper.getConnection()) {
            conn.execute("CREATE TABLE t(a)");
            // With the default settings the -wal and -shm files already exist; -journal is created
            // by hand so that all four are present.
            assertTrue(new File(path + "-journal").createNewFile());
            String[] files = {path, path + "-wal", path + "-shm", path + "-journal"};
            for (String name : files) {
                assertTrue(name, new File(name).exists());
            }
            // Called while a connection is still open, it must return true and leave none of the
            // four files.
            assertTrue(SQLiteOpenHelper.deleteDatabase(path));
            for (String name : files) {
                assertFalse(name, new File(name).exists());
            }
        }
        helper.close();
    }
}
