/*
 * Metadata for one entity table, built by TableResolver.resolve: the table name, its single
 * primary-key column, its columns in the order resolveColumns returns them, and the indices and
 * unique constraints declared on it. Each table and column name is also stored pre-quoted through
 * SqlQuote.escape, so SQL builders such as Row can paste it in directly. The nested ColumnInfo,
 * IndexInfo and UniqueInfo are plain holders. Their constructors, like this one, are
 * package-private, so only code in this package creates them.
 */
package top.weldenix.simple.meta;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * 表元信息
 */
public class TableInfo {

    public final String name;
    public final String escapedName;
    public final ColumnInfo pk;
    public final List<ColumnInfo> columns;
    public final List<IndexInfo> indices;
    public final List<UniqueInfo> uniques;

    TableInfo(String name, List<IndexInfo> indices, @Nonnull ColumnInfo pk,
                     List<ColumnInfo> columns, List<UniqueInfo> uniques) {
        this.name = name;
        // escapedName wraps the name in double quotes, so user becomes "user".
        this.escapedName = SqlQuote.escape(name);
        this.pk = pk;
        // These are read-only views over the passed lists, so code holding a TableInfo cannot add
        // or remove entries through it.
        this.columns = Collections.unmodifiableList(columns);
        this.indices = Collections.unmodifiableList(indices);
        this.uniques = Collections.unmodifiableList(uniques);
    }

    public static class ColumnInfo {

        public final Field field;
        public final String name;
        public final String escapedName;
        public final String type;
        public final boolean notNull;
        public final boolean unique;
        /**
         * index is package-private. TableResolver reads it to add a single-column index named
         * idx_<table>_<column>.
         */
        final boolean index;
        /**
         * pk and ai come from PrimaryKey. When ai is true, Row.forInsert leaves this column out so
         * the database assigns its value.
         */
        public final boolean pk;
        /**
         * auto increment
         */
        public final boolean ai;

        ColumnInfo(Field field, String name, String type, boolean notNull,
                   boolean unique, boolean index,
                   boolean pk, boolean ai) {
            this.field = field;
            this.name = name;
            this.escapedName = SqlQuote.escape(name);
            this.type = type;
            this.notNull = notNull;
            this.unique = unique;
            this.index = index;
            this.pk = pk;
            this.ai = ai;
        }
    }

    public static class IndexInfo {
        /**
         * table is the unquoted name of the owning table, and columns holds unquoted column names.
         */
        public final String table;
        public final String name;
        public final String[] columns;
        public final boolean unique;

        IndexInfo(String table, String name, String[] columns, boolean unique) {
            this.table = table;
            this.name = name;
            this.columns = columns;
            this.unique = unique;
        }
    }

    public static class UniqueInfo {
        /**
         * columns is non-empty when TableResolver builds it. onConflict takes its default of ABORT
         * from Unique.
         */
        public final String[] columns;
        public final String onConflict;

        UniqueInfo(@Nonnull String[] columns, @Nonnull String onConflict) {
            this.columns = columns;
            this.onConflict = onConflict;
        }
    }
}
