/*
 * Turns on SQL logging, points System.err at a buffer and runs one open, one CREATE TABLE and one
 * close. It then checks that each step left its log line.
 */
package top.weldenix.sqlite;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openStatementsAndCloseAreLogged() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends each line into the buffer at once; the finally block restores the real
        // stream even if the run fails.
        System.setErr(new PrintStream(out, true));
        try {
            // A static switch; nothing here turns it off again.
            SQLiteOpenHelper.enableSqlLog();
            SQLiteOpenHelper helper = new SQLiteOpenHelper(SQLiteConfig.builder()
                    .setPath(tmp.getRoot() + "/log.db").build()) {
                @Override
                public void onCreate(SQLiteConnection db) {
                    db.execute("CREATE TABLE logged(a)");
                }
            };
            helper.getConnection().close();
            helper.close();
        } finally {
            System.setErr(err);
        }
        String log = out.toString();
        assertTrue(log, log.contains("SQLLog Opening db: "));
        // (?s) lets .* span lines; \S+ matches whatever token the log puts before the statement.
        assertTrue(log, log.matches("(?s).*SQLLog \\S+: CREATE TABLE logged\\(a\\).*"));
        assertTrue(log, log.contains("SQLLog Closing db: "));
    }
}
