/*
 * Converts a field value to the string form used in index keys.
 */
package com.dorvefen.persistence.redis.definition.bean;

public interface Stringifier {

    String stringify(Object value);

}
