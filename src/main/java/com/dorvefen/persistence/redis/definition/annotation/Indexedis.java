/*
 * Runtime field marker with an optional name, an ID or NORMAL role, and an optional Stringifier
 * class; the bare Stringifier interface as default means no custom stringifier.
 */
package com.dorvefen.persistence.redis.definition.annotation;

import com.dorvefen.persistence.redis.definition.bean.Stringifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Indexedis {

    String value() default "";

    Type type() default Type.NORMAL;

    Class<? extends Stringifier> stringifier() default Stringifier.class;

    enum Type {
        ID,
        NORMAL
    }

}
