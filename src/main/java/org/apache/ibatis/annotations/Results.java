package org.apache.ibatis.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation that specify results.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Results {
    /**
     * Returns the id.
     *
     * @return the id
     */
    String id() default "";

    /**
     * Returns {@code Result} list.
     *
     * @return the result list
     */
    Result[] value() default {};

    /**
     * Returns the {@code Polymer} definition.
     */
    Polymer polymer() default @Polymer(subject = "", poly = {});
}
