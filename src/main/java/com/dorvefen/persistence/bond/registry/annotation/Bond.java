/*
 * Runtime, class-level annotation whose @Import brings BondRegister into a Spring configuration,
 * handing it Suit entries in value and package names in packs.
 */
package com.dorvefen.persistence.bond.registry.annotation;

import com.dorvefen.persistence.bond.registry.BondRegister;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(BondRegister.class)
public @interface Bond {
    Suit[] value();
    String[] packs();
}
