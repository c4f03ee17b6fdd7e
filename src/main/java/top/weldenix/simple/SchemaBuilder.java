/*
 * Turns TableInfo metadata into SQLite DDL and runs it on a connection. create issues a CREATE
 * TABLE and then the table's CREATE INDEX statements for each table. upgrade checks sqlite_master
 * for each table, creating the missing ones and adding absent columns to existing ones with ALTER
 * TABLE ADD COLUMN. Every statement is logged before it is executed, and upgrade only ever adds
 * tables and columns.
 */
package top.weldenix.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.weldenix.LogName;
import top.weldenix.simple.meta.ColumnType;
import top.weldenix.simple.meta.SqlQuote;
import top.weldenix.simple.meta.TableInfo;
import top.weldenix.sqlite.Cursor;
import top.weldenix.sqlite.SQLiteConnection;

final class SchemaBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(LogName.SIMPLE_DAO);

    /**
     * Tables are created in the collection's iteration order, each followed by its indices.
     */
    static void create(@Nonnull SQLiteConnection conn, Collection<TableInfo> tables) {
        for (TableInfo table : tables) {
            createTable(conn, table);
        }
    }

    /**
     * A count of 0 in sqlite_master means the table is absent, so it is created along with its
     * indices; otherwise only missing columns are added, and its indices are left alone.
     */
    static void upgrade(@Nonnull SQLiteConnection conn, Collection<TableInfo> tables) {

        final String sql = "select count(*) from sqlite_master where type='table' and name=?";
        for (TableInfo table : tables) {
            long count = conn.executeForLong(sql, table.name);
            if (count == 0) {
                createTable(conn, table);
            } else {
                addColumns(conn, table);
            }
        }
    }

    private static void addColumns(SQLiteConnection conn, TableInfo table) {
        Collection<String> existColumns = getColumnNames(conn, table);

        // All commands are built before any runs, so every column is compared against the table as
        // it was before any ALTER.
        List<String> alterCommands = new ArrayList<>();

        for (TableInfo.ColumnInfo column : table.columns) {
            // Matching uses contains on the cursor's reported names, so a column is skipped only
            // when its name equals one of them exactly.
            if (existColumns.contains(column.name)) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(table.escapedName);
            sb.append(" ADD COLUMN ").append(column.escapedName).append(" ").append(column.type);
            if (column.notNull) {
                // SQLite adds a NOT NULL column only with a default, which the existing rows take:
                // the zero value of the column's storage class.
                sb.append(" NOT NULL DEFAULT ").append(ColumnType.TEXT.equals(column.type) ? "''"
                        : ColumnType.BLOB.equals(column.type) ? "x''" : "0");
            }
            alterCommands.add(sb.toString());
        }

        for (String command : alterCommands) {
            LOG.info(command);
            conn.execute(command);
        }
    }

    private static Collection<String> getColumnNames(SQLiteConnection conn, TableInfo table) {
        // The always-false condition returns no rows, but the cursor still reports the table's
        // current column names.
        try (Cursor c = conn.query("select * from " + table.escapedName + " where 1<>1")) {
            return c.getColumnNames();
        }
    }

    private static void createTable(SQLiteConnection conn, TableInfo table) {
        String sql = createTableSQL(table);
        LOG.info(sql);
        conn.execute(sql);

        // Index statements have no IF NOT EXISTS, so each index must not exist yet; upgrade
        // reaches this only for tables it has just found missing.
        for (TableInfo.IndexInfo idx : table.indices) {
            sql = createIndexSQL(idx);
            LOG.info(sql);
            conn.execute(sql);
        }
    }

    /**
     * Builds, for example, CREATE UNIQUE INDEX <name> ON <table> (<a>,<b>), with every name
     * escaped by SqlQuote.
     */
    private static String createIndexSQL(TableInfo.IndexInfo index) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE ");
        if (index.unique) {
            sb.append("UNIQUE ");
        }
        sb.append("INDEX ").append(SqlQuote.escape(index.name)).append(" ON ")
                .append(SqlQuote.escape(index.table)).append(" (");

        for (String column : index.columns) {
            sb.append(SqlQuote.escape(column)).append(",");
        }
        // Removes the comma after the last column, so index.columns must not be empty.
        sb.delete(sb.length() - 1, sb.length());
        sb.append(")");

        return sb.toString();
    }

    /**
     * Every column, the primary key clause and each UNIQUE group ends with a comma, and only the
     * last comma is removed at the end.
     */
    private static String createTableSQL(TableInfo table) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(table.escapedName).append(" ( ");

        for (TableInfo.ColumnInfo column : table.columns) {
            sb.append(column.escapedName).append(" ").append(column.type);
            if (column.notNull) {
                sb.append(" NOT NULL");
            }
            if (column.unique) {
                sb.append(" UNIQUE");
            }
            sb.append(",");
        }

        // The key is emitted as a table constraint, such as PRIMARY KEY(<escaped name>
        // AUTOINCREMENT) when pk.ai is set.
        TableInfo.ColumnInfo pk = table.pk;
        if (pk != null) {
            sb.append("PRIMARY KEY(");
            sb.append(pk.escapedName);
            if (pk.ai) {
                sb.append(" AUTOINCREMENT");
            }
            sb.append(")").append(",");
        }

        // Each group becomes UNIQUE(<a>,<b>) ON CONFLICT <onConflict>, with onConflict written
        // unquoted into the SQL.
        for (TableInfo.UniqueInfo unique : table.uniques) {
            sb.append(" UNIQUE(");
            for (String column : unique.columns) {
                sb.append(SqlQuote.escape(column)).append(",");
            }
            sb.delete(sb.length() - 1, sb.length());
            sb.append(") ON CONFLICT ").append(unique.onConflict);
            sb.append(",");
        }

        // Removes the trailing comma; the statement needs at least one column or constraint before
        // this point.
        sb.delete(sb.length() - 1, sb.length());
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Throws, so even reflective construction fails; the class has only static methods.
     */
    private SchemaBuilder() {
        throw new IllegalStateException();
    }
}
