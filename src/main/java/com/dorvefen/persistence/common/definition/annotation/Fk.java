/*
 * Runtime-retained annotation naming a foreign key through its value, with optional annotation
 * types; the empty target lets it be used only inside other annotations.
 */
package com.dorvefen.persistence.common.definition.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Fk {

    String value();

    @SuppressWarnings("rawtypes")
    Class<? extends Annotation>[] type4() default {};

}
