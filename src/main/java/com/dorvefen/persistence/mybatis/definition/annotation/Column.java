/*
 * Field annotation giving a column's name, whether it is the id, and its comparison decorator,
 * defaulting to the field name, NORMAL and EQ.
 */
package com.dorvefen.persistence.mybatis.definition.annotation;

import com.dorvefen.persistence.mybatis.util.Decora;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {

    /**
     * 列名，为空时使用字段名
     */
    String value() default "";

    // TableDefinitionResolver treats only ID as the id column.
    Type type() default Type.NORMAL;

    /**
     * 装饰符，如 = / &lt;&gt; / &gt;= / like ...
     */
    Decora decorator() default Decora.EQ;

    /**
     * 列类型
     */
    public enum Type {
        ID,
        NORMAL
    }
}
