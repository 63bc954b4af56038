/*
 * Pairs a subject with a poly array; the empty target allows use only inside other annotations,
 * such as Results.
 */
package org.apache.ibatis.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Polymer {
    String subject();

    String[] poly();
}
