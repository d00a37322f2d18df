/*
 * Runtime annotation for fields that maps a field to a database column: an optional alias, a
 * unique flag, auto-increment, and whether the field is written on insert and on update.
 */
package com.selsaza.core.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 别名
     */
    String name() default "";

    /**
     * 唯一
     */
    boolean unique() default false;

    /**
     * 是否自增长
     */
    boolean autoincrement() default false;

    /**
     * 是否需要插入数据库
     */
    boolean insert() default true;

    /**
     * 是否需要更新数据库
     */
    boolean update() default true;
}
