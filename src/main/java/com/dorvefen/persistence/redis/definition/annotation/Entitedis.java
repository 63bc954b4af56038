/*
 * Runtime marker for entity classes, carrying an optional name and the default type identifier
 * used by the persistence annotation.
 */
package com.dorvefen.persistence.redis.definition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entitedis {

    String DEFAULT_TYPE_IDENTIFIER = "@";

    String value() default "";

}
