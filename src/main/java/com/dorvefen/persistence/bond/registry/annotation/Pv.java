/*
 * Name-value pair whose empty @Target allows it only as a member of other annotations, such as
 * Suit.pv.
 */
package com.dorvefen.persistence.bond.registry.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * pv就是property-value的缩写了吧
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Pv {
    String value();
    String name();
}
