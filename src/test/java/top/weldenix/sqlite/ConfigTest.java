package top.weldenix.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.jni.wrapper.SqliteException;

public class ConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * onCreate writes one known row, so any successful open can be verified by reading it back.
     */
    static class Helper extends SQLiteOpenHelper {
        Helper(SQLiteConfig config) {
            super(config);
        }

        @Override
        public void onCreate(SQLiteConnection db) {
            db.execute("CREATE TABLE secret(s)");
            db.execute("INSERT INTO secret VALUES ('kept')");
        }
    }

    /**
     * A fresh helper per call forces the file to be reopened, and decrypted, with the given
     * config.
     */
    private static String readSecret(SQLiteConfig config) {
        try (Helper helper = new Helper(config); SQLiteConnection conn = helper.getConnection()) {
            return conn.executeForString("SELECT s FROM secret");
        }
    }

    @Test
    public void passwordEncryptsTheFile() throws IOException {
        String path = tmp.getRoot() + "/secret.db";
        SQLiteConfig config = SQLiteConfig.builder().setPath(path).setPassword("it's me").build();
        assertEquals("kept", readSecret(config));

        // An unencrypted SQLite file begins with the text "SQLite format 3"; reading 15 bytes and
        // finding other text shows the header is encrypted.
        byte[] header = new byte[15];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(15, in.read(header));
        }
        assertNotEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        assertEquals("kept", readSecret(config));
        try {
            // toBuilder copies the config with only the password changed, so the wrong key is the
            // only difference.
            readSecret(config.toBuilder().setPassword("wrong").build());
            fail("a wrong password must not open the file");
        } catch (SqliteException expected) {
        }
    }

    @Test
    public void settingsAreAppliedOnOpen() {
        SQLiteConfig config = SQLiteConfig.builder().setPath(tmp.getRoot() + "/s.db")
                .setBusyTimeout(1234).setJournalMode(JournalMode.TRUNCATE)
                .setWalAutoCheckpoint(77).setSynchronous(Synchronous.FULL).build();
        try (Helper helper = new Helper(config); SQLiteConnection conn = helper.getConnection()) {
            assertEquals(1234, conn.executeForLong("PRAGMA busy_timeout"));
            assertEquals("truncate", conn.executeForString("PRAGMA journal_mode"));
            assertEquals(77, conn.executeForLong("PRAGMA wal_autocheckpoint"));
            // SQLite reports FULL synchronous as 2.
            assertEquals(2, conn.executeForLong("PRAGMA synchronous"));
        }
    }

    @Test
    public void builderRules() {
        try {
            // The setter itself throws, before build.
            SQLiteConfig.builder().setVersion(0);
            fail("version 0 is reserved");
        } catch (IllegalArgumentException expected) {
        }
        // The later setPath wins, and an empty path means an in-memory database.
        assertTrue(SQLiteConfig.builder().setPath("/x.db").setPath("").build().isMemoryDb());
        int flags = SQLiteConfig.builder().removeOpenFlags(SQLiteConfig.OPEN_NOMUTEX).build().openFlags;
        // After OPEN_NOMUTEX is removed, the flags must be exactly read-write plus create.
        assertEquals(SQLiteConfig.OPEN_READWRITE | SQLiteConfig.OPEN_CREATE, flags);
    }
}
