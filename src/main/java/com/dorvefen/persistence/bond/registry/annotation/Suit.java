/*
 * Nested-only annotation pairing a class with a factoryBean class and optional Pv pairs; Bond
 * lists these in value.
 */
package com.dorvefen.persistence.bond.registry.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Suit {
    Class value();
    Class factoryBean();
    Pv[] pv() default {};
}
