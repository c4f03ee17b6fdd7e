/*
 * Base for the type converters. It does the reflective field access, the null handling and the
 * error wrapping, and leaves subclasses three hooks: columnType (TEXT by default), toFieldValue
 * for reading one cursor value, and toBindArg0 for turning a non-null field value into a bind
 * argument. Subclasses must also supply support. The public entry points are final, so every
 * converter shares the same behaviour for nulls and missing columns.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.weldenix.LogName;
import top.weldenix.simple.SimpleException;
import top.weldenix.simple.meta.TableInfo;
import top.weldenix.sqlite.Cursor;

public abstract class ConverterAdapter implements TypeConverter {

    private static final Logger LOG = LoggerFactory.getLogger(LogName.SIMPLE_DAO);

    @Override
    public String columnType() {
        return ColumnType.TEXT;
    }

    /**
     * 从bean中取字段值并绑定到数据库插入/更新动作参数中
     */
    @Override
    public final Row.Cell toCell(Object bean, TableInfo.ColumnInfo column) {
        // Failures in field access or conversion are rethrown as SimpleException naming the
        // column.
        try {
            column.field.setAccessible(true);
            Object value = column.field.get(bean);
            return new Row.Cell(column, toBindArg(value));
        } catch (Exception e) {
            throw new SimpleException(e, "failed to bind bean value to column[%s].", column.name);
        }
    }

    /**
     * 从结果集中取数据并绑定到实体上
     */
    @Override
    public final void toFieldValue(Cursor cursor, TableInfo.ColumnInfo column, Object instance) {
        // A column missing from the cursor is logged and skipped, and the field keeps its current
        // value.
        int columnIndex = cursor.getColumnIndex(column.name);
        if (columnIndex < 0) {
            LOG.warn("no such column: {}", column.name);
            return;
        }

        Field field = column.field;
        try {
            field.setAccessible(true);
            // SQL NULL sets the field to null without calling the hook. For a primitive field this
            // set throws, and the error surfaces as SimpleException.
            if (cursor.isNull(columnIndex)) {
                field.set(instance, null);
                return;
            }
            field.set(instance, toFieldValue(cursor, columnIndex, field));
        } catch (Exception e) {
            throw new SimpleException(e, "failed to bind column[%s] value to bean.", column.name);
        }
    }

    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        return cursor.get(columnIndex);
    }

    /**
     * 对要绑定到语句参数的值做类型转化
     */
    @Override
    public final Object toBindArg(Object value) {
        // Null passes straight through, so toBindArg0 only ever sees non-null values.
        if (value == null) {
            return null;
        } else {
            return toBindArg0(value);
        }
    }

    protected Object toBindArg0(@Nonnull Object value) {
        return value;
    }
}
