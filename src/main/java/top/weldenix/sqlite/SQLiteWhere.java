/*
 * Builds single-column comparison fragments with one ? placeholder, so eq("id") returns "id=?".
 */
package top.weldenix.sqlite;

import javax.annotation.Nonnull;

public final class SQLiteWhere {

    @Nonnull
    public static String eq(@Nonnull String column) {
        return column + "=?";
    }
    @Nonnull
    public static String lt(@Nonnull String column) {
        return column + "<?";
    }
    @Nonnull
    public static String gt(@Nonnull String column) {
        return column + ">?";
    }

    /**
     * Throwing here means no instance can be created.
     */
    private SQLiteWhere() {
        throw new IllegalStateException();
    }
}
