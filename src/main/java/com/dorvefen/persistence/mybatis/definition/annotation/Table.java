/*
 * Class annotation naming an entity's table and an optional schema.
 */
package com.dorvefen.persistence.mybatis.definition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Table {

    /**
     * 表名，为空时使用类名
     */
    String value() default "";

    // A non-empty schema prefixes the table in TableDefinition's SQL reference.
    String schema() default "";

}
