/*
 * Builds the column list, the placeholder text and the argument array for one entity's INSERT or
 * UPDATE. forInsert and forUpdate walk TableInfo.columns and ask each column's converter for a
 * Cell holding the column and its bind value. The to* methods then render those cells, in the same
 * order, as SQL fragments and arguments, so placeholders and arguments line up by position.
 */
package top.weldenix.simple.type;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import top.weldenix.simple.meta.TableInfo;

public final class Row {

    private final List<Cell> cells;

    public static final class Cell {

        private final TableInfo.ColumnInfo column;
        private final Object value;

        public Cell(TableInfo.ColumnInfo column, Object value) {
            this.column = column;
            this.value = value;
        }
    }

    public static Row forInsert(@Nonnull TableInfo table, @Nonnull Object bean) {
        List<Cell> list = new ArrayList<>(table.columns.size());
        for (TableInfo.ColumnInfo column: table.columns) {
            // Auto-increment columns are left out so the database assigns their value.
            if (column.ai) {
                continue;
            }
            Cell cell = SimpleType.find(column.field.getType()).toCell(bean, column);
            list.add(cell);
        }

        // If every column was skipped, as in a table whose only column is an auto-increment key,
        // the key is inserted with a null value so the INSERT still names one column.
        if (list.isEmpty()) {
            list.add(new Cell(table.pk, null));
        }

        return new Row(list);
    }

    public static Row forUpdate(@Nonnull TableInfo table, @Nonnull Object bean) {
        List<Cell> list = new ArrayList<>(table.columns.size());
        for (TableInfo.ColumnInfo column: table.columns) {
            // The key is left out of the SET list because toUpdateArgs appends it last for the
            // WHERE clause.
            if (column.pk) {
                continue;
            }
            Cell cell = SimpleType.find(column.field.getType()).toCell(bean, column);
            list.add(cell);
        }
        return new Row(list);
    }

    /**
     * forUpdate on a table whose only column is the pk gives an empty row; callers check isEmpty
     * before building SQL from it.
     */
    private Row(List<Cell> cells) {
        this.cells = cells;
    }

    public String toInsertColumns() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell: cells) {
            sb.append(",").append(cell.column.escapedName);
        }
        // Removes the leading comma; this is safe because forInsert always yields at least one
        // cell.
        return sb.deleteCharAt(0).toString();
    }

    public String toInsertValues() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell: cells) {
            // Adds one placeholder per cell, so three cells give ?,?,?.
            sb.append(",?");
        }
        return sb.deleteCharAt(0).toString();
    }

    public String toUpdateValues() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell: cells) {
            // Cells for columns a and b give "a"=?,"b"=?.
            sb.append(",").append(cell.column.escapedName).append("=?");
        }
        return sb.deleteCharAt(0).toString();
    }

    @Nonnull
    public Object[] toInsertArgs() {
        Object[] args = new Object[cells.size()];
        for (int i=0, l=args.length; i<l; i++) {
            args[i] = cells.get(i).value;
        }
        return args;
    }

    @Nonnull
    public Object[] toUpdateArgs(@Nonnull Object key) {
        final int size = cells.size();
        // The array has one extra slot and the key goes last; two cells with key 7 give [v1, v2,
        // 7].
        Object[] args = new Object[size + 1];
        int i;
        for (i=0; i<size; i++) {
            args[i] = cells.get(i).value;
        }
        args[i] = key;
        return args;
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }
}
