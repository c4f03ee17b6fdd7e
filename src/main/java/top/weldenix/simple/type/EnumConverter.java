/*
 * Handles any enum type with no converter of its own: it stores the constant's name as TEXT and
 * reads it back through the enum's valueOf.
 */
package top.weldenix.simple.type;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

import top.weldenix.simple.SimpleException;
import top.weldenix.sqlite.Cursor;

final class EnumConverter extends ConverterAdapter {

    /**
     * The single shared instance that SimpleType.find returns for enums. Its empty support list
     * keeps it out of the type map.
     */
    static final EnumConverter INSTANCE = new EnumConverter();

    @Override
    public Class<?>[] support() {
        return new Class[0];
    }

    @Override
    protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
        try {
            Method valueOf = field.getType().getDeclaredMethod("valueOf", String.class);
            // Like the fields, a non-public enum's valueOf is made accessible first.
            valueOf.setAccessible(true);
            // An unknown name makes valueOf throw. That error arrives wrapped in
            // InvocationTargetException and is rethrown as SimpleException.
            return valueOf.invoke(field.getType(), cursor.getString(columnIndex));
        } catch (ReflectiveOperationException e) {
            throw new SimpleException(e, "field[%s], type[%s]", field.getName(), field.getType().getName());
        }
    }

    @Override
    protected Object toBindArg0(@Nonnull Object value) {
        return ((Enum)value).name();
    }
}
