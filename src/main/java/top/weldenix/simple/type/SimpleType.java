/*
 * Registry from Java types to their TypeConverter. A static block fills it with the built-in
 * converters, and register can add more. find looks a type up by its exact class, falls back to
 * the shared enum converter for enum types, and otherwise throws. TableResolver and Row both use
 * it to get column types and bind values.
 */
package top.weldenix.simple.type;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.weldenix.LogName;
import top.weldenix.simple.SimpleException;

public final class SimpleType {

    private static final Logger LOG = LoggerFactory.getLogger(LogName.SIMPLE_DAO);
    /**
     * Keys are exact classes, so a subclass of a registered type does not match unless it is
     * registered itself.
     */
    private static final Map<Class<?>, TypeConverter> TYPE_CONVERTER_MAP = new HashMap<>();

    static {
        register(
                new BoolConverter(),
                new ShortConverter(),
                new IntConverter(),
                new LongConverter(),
                new FloatConverter(),
                new DoubleConverter(),
                new StringConverter(),
                new BigDecimalConverter(),
                new DateConverter(),
                new TimestampConverter(),
                new CalendarConverter(),
                new BytesConverter()
        );
    }

    /**
     * 注册类型转化器
     */
    public static void register(@Nonnull TypeConverter... converters) {
        for (TypeConverter converter: converters) {
            register(converter);
        }
    }

    /**
     * 注册类型转化器
     */
    public static void register(@Nonnull TypeConverter converter) {
        // Each class the converter supports is mapped to it, and a converter registered later for
        // the same class replaces the earlier one.
        for (Class<?> type: converter.support()) {
            TYPE_CONVERTER_MAP.put(type, converter);
        }
    }

    /**
     * 找到支持指定类型的转化器
     */
    @Nonnull
    public static TypeConverter find(@Nonnull Class<?> type) {
        TypeConverter converter = TYPE_CONVERTER_MAP.get(type);
        if (converter != null) {
            return converter;
        }
        // Enums are checked after the map, so a converter registered for a specific enum takes
        // precedence.
        if (type.isEnum()) {
            return EnumConverter.INSTANCE;
        }
        throw new SimpleException("TypeConverter[%s] is not registered.", type.getName());
    }

    private SimpleType() {
        throw new IllegalStateException();
    }
}
