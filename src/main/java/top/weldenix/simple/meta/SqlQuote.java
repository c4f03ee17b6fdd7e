package top.weldenix.simple.meta;

import javax.annotation.Nonnull;

/**
 * SQL标识符取代：
 * 在SQLite中，双引号（"）用来处理SQL标识符包括schema, table, column,
 * index, trigger, view, virtual table、column alias（列对外名称），table
 * alias（表别名）
 * 若要使用关键字等非法标识符，需要通过双引号shield
 */
public final class SqlQuote {

    /**
     * 将一个标识符shield起来
     */
    @Nonnull
    public static String escape(@Nonnull String name) {
        // The name is wrapped as is; a double quote inside it is not doubled, so such names
        // produce broken SQL.
        return "\"" + name + "\"";
    }

    /**
     * Holds only static helpers; the constructor throws so that even reflective instantiation
     * fails.
     */
    private SqlQuote() {
        throw new IllegalStateException();
    }
}
