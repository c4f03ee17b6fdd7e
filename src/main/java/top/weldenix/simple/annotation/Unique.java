package top.weldenix.simple.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 唯一约束
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {

    /**
     * 构成唯一约束的列
     */
    String[] value() default {};

    /**
     * 违背唯一约束时的处理方式
     */
    String onConflict() default "ABORT";
}
