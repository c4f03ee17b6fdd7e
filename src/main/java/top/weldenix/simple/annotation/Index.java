/*
 * Declares one table index for use inside Table.indices: its columns, an optional name and whether
 * it is unique.
 */
package top.weldenix.simple.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {

    /**
     * 构成索引的列
     */
    String[] value();

    /**
     * An empty name makes TableResolver build idx_<table>_<columns>.
     */
    String name() default "";

    /**
     * 是否是唯一索引
     */
    boolean unique() default false;
}
