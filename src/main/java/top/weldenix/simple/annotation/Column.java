package top.weldenix.simple.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标识列
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 列名
     */
    String name() default "";

    /**
     * 是否非空
     */
    boolean notNull() default false;

    /**
     * 是否唯一
     */
    boolean unique() default false;

    /**
     * 是否为此列建索引
     */
    boolean index() default false;
}
