package top.weldenix.simple.meta;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import top.weldenix.simple.annotation.Ignore;

/**
 * 反射工具
 */
public final class Reflection {

    /**
     * The fields that map to columns, in declaration order: static, synthetic and {@link Ignore}
     * fields are left out.
     */
    @Nonnull
    public static List<Field> getTableFields(@Nonnull Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared on this class itself are looked at, so inherited fields never
        // become columns.
        for (Field field : clazz.getDeclaredFields()) {
            // Synthetic fields, such as the outer-instance reference of an inner class, are never
            // columns.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            fields.add(field);
        }
        return fields;
    }

    /**
     * Holds only static helpers; the constructor throws so that even reflective instantiation
     * fails.
     */
    private Reflection() {
        throw new IllegalStateException();
    }
}
