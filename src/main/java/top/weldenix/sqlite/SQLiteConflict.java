/*
 * Names SQLite's ON CONFLICT resolution keywords as string constants.
 */
package top.weldenix.sqlite;

public interface SQLiteConflict {

    String ROLLBACK = "ROLLBACK";
    String ABORT = "ABORT";
    String FAIL = "FAIL";
    String IGNORE = "IGNORE";
    String REPLACE = "REPLACE";

}
