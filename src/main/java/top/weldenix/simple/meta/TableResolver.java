/*
 * Turns an annotated entity class into a TableInfo by reflection. resolve first derives the table
 * name, then builds a ColumnInfo for each field returned by Reflection.getTableFields. Next it
 * picks the single primary key among those columns and gathers indices from both Table.indices and
 * the per-column Column.index flags, and finally it reads Table.uniques. Every method is static
 * and the class cannot be instantiated. Malformed mappings throw SimpleException: no columns, no
 * primary key or several, and an index or unique with no columns.
 */
package top.weldenix.simple.meta;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import top.weldenix.simple.SimpleException;
import top.weldenix.simple.annotation.Column;
import top.weldenix.simple.annotation.Index;
import top.weldenix.simple.annotation.PrimaryKey;
import top.weldenix.simple.annotation.Table;
import top.weldenix.simple.annotation.Unique;
import top.weldenix.simple.type.SimpleType;

/**
 * 实体元数据解析器
 */
public final class TableResolver {

    @Nonnull
    public static TableInfo resolve(@Nonnull Class<?> clazz) {
        // Columns must be resolved before the primary key, because the key is chosen from them;
        // resolveColumns throws if there are none.
        String tableName = toTableName(clazz);
        List<TableInfo.ColumnInfo> columns = resolveColumns(clazz);
        TableInfo.ColumnInfo pk = resolvePrimaryKey(clazz, columns);

        // Class-level indices are added first and column-level ones after, so the list keeps that
        // order.
        List<TableInfo.IndexInfo> indices = new LinkedList<>();
        indices.addAll(resolveIndices(clazz, tableName));
        // 根据column自身的标记解析索引
        indices.addAll(resolveIndices(tableName, columns));
        return new TableInfo(
                tableName,
                indices,
                pk,
                columns,
                resolveUniques(clazz));
    }

    /**
     * Validates one index and fills in a default name when none is given; for example, table user
     * with columns a and b yields idx_user_a_b.
     */
    @Nonnull
    private static TableInfo.IndexInfo resolveIndex(@Nonnull String table,
                                                   @Nonnull String name,
                                                   @Nonnull String[] columns,
                                                   boolean unique) {
        if (columns.length == 0) {
            throw new SimpleException("[%s]Index without column.", table);
        }

        if (name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("idx_");
            sb.append(table);
            for (String column: columns) {
                sb.append("_").append(column);
            }
            name = sb.toString();
        }

        return new TableInfo.IndexInfo(table, name, columns, unique);
    }

    /**
     * Adds one unnamed index for each column whose Column annotation sets index, carrying over the
     * column's unique flag. An indexed unique column email on table user therefore becomes the
     * unique index idx_user_email.
     */
    private static List<TableInfo.IndexInfo> resolveIndices(String tableName,
                                                            List<TableInfo.ColumnInfo> columns) {
        List<TableInfo.IndexInfo> indices = new LinkedList<>();
        for (TableInfo.ColumnInfo column: columns) {
            if (!column.index) {
                continue;
            }
            indices.add(
                    resolveIndex(tableName, "", new String[]{column.name}, column.unique)
            );
        }
        return indices;
    }

    /**
     * Reads Table.indices. With no Table annotation, or with no indices declared, it returns the
     * shared empty list, which cannot be modified.
     */
    private static List<TableInfo.IndexInfo> resolveIndices(Class<?> clazz, String tableName) {
        Table annotation = clazz.getAnnotation(Table.class);
        if (annotation == null || annotation.indices().length == 0) {
            return Collections.EMPTY_LIST;
        } else {
            List<TableInfo.IndexInfo> indices = new LinkedList<>();
            for (Index index: annotation.indices()) {
                indices.add(resolveIndex(tableName, index.name(), index.value(), index.unique()));
            }
            return indices;
        }
    }

    /**
     * Copies each Table.uniques entry into a UniqueInfo. An entry with no columns fails, and the
     * error names the class's simple name.
     */
    private static List<TableInfo.UniqueInfo> resolveUniques(Class<?> clazz) {
        Table annotation = clazz.getAnnotation(Table.class);
        if (annotation == null || annotation.uniques().length == 0) {
            return Collections.EMPTY_LIST;
        } else {
            List<TableInfo.UniqueInfo> uniques = new LinkedList<>();
            for (Unique unique: annotation.uniques()) {
                if (unique.value().length == 0) {
                    throw new SimpleException("[%s]Unique without column.", clazz.getSimpleName());
                }
                uniques.add(new TableInfo.UniqueInfo(unique.value(), unique.onConflict()));
            }
            return uniques;
        }
    }

    /**
     * Exactly one column must carry PrimaryKey; none or more than one throws, so composite keys
     * are not supported.
     */
    @Nonnull
    private static TableInfo.ColumnInfo resolvePrimaryKey(Class<?> clazz,
                                                          List<TableInfo.ColumnInfo> columns) {
        List<TableInfo.ColumnInfo> pks = new LinkedList<>();
        for (TableInfo.ColumnInfo column: columns) {
            if (column.pk) {
                pks.add(column);
            }
        }

        if (pks.isEmpty()) {
            throw new SimpleException("[%s]Table without primary key.", clazz.getName());
        }
        if (pks.size() > 1) {
            throw new SimpleException("[%s]Unsupported combined primary key.", clazz.getName());
        }

        return pks.get(0);
    }

    /**
     * Builds one ColumnInfo per field from Reflection.getTableFields, in that order. An entity
     * with no usable fields throws.
     */
    @Nonnull
    private static List<TableInfo.ColumnInfo> resolveColumns(@Nonnull Class<?> clazz) {
        List<TableInfo.ColumnInfo> columns = new LinkedList<>();
        List<Field> fields = Reflection.getTableFields(clazz);

        for (Field field: fields) {
            columns.add(resolveColumn(field));
        }

        if (columns.isEmpty()) {
            throw new SimpleException("Require at least one column: %s", clazz.getName());
        }

        return columns;
    }

    /**
     * The column type comes from the converter registered for the field's Java type, so an
     * unsupported field type fails here inside SimpleType.find. Column settings are read first,
     * and PrimaryKey is applied after them.
     */
    @Nonnull
    private static TableInfo.ColumnInfo resolveColumn(Field field) {
        String name = toColumnName(field);
        String type = SimpleType.find(field.getType()).columnType();
        boolean notNull = false;
        boolean unique = false;
        boolean index = false;

        if (field.isAnnotationPresent(Column.class)) {
            Column annotation = field.getAnnotation(Column.class);
            notNull = annotation.notNull();
            unique = annotation.unique();
            index = annotation.index();
        }

        boolean pk = false;
        boolean ai = false;
        if (field.isAnnotationPresent(PrimaryKey.class)) {
            PrimaryKey annotation = field.getAnnotation(PrimaryKey.class);
            pk = true;
            // A primary key is always NOT NULL, whatever Column.notNull says.
            notNull = true;
            ai = annotation.autoIncrement();
        }

        return new TableInfo.ColumnInfo(field, name, type, notNull, unique, index, pk, ai);
    }

    //*********转换表名/字段名***********

    @Nonnull
    static String toTableName(@Nonnull Class<?> table) {
        // Uses Table.name when it is set and non-empty, otherwise the class's simple name; a class
        // User with no name maps to User.
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null || "".equals(annotation.name())) {
            return table.getSimpleName();
        } else {
            return annotation.name();
        }
    }

    @Nonnull
    static String toColumnName(@Nonnull Field field) {
        // Applies the same rule to columns: Column.name if it is non-empty, otherwise the Java
        // field name.
        Column annotation = field.getAnnotation(Column.class);
        if (annotation == null || "".equals(annotation.name())) {
            return field.getName();
        } else {
            return annotation.name();
        }
    }

    /**
     * Blocks instantiation, including through reflection.
     */
    private TableResolver() {
        throw new IllegalStateException();
    }
}
