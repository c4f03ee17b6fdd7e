package top.weldenix.simple.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标识表
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * 表名
     */
    String name() default "";

    /**
     * 索引（批量定义）
     */
    Index[] indices() default {};

    /**
     * 唯一约束（批量定义）
     */
    Unique[] uniques() default {};
}
