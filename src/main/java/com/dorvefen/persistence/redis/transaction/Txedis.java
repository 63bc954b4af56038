/*
 * Marks a method or class for a Redis transaction; its values name the factories to use, and an
 * empty array means all of them.
 */
package com.dorvefen.persistence.redis.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Txedis {

    String[] value() default {};
}
