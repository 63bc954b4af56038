/*
 * Thrown when a class is not marked as a Redis entity; the base exception gets the annotation it
 * needs.
 */
package com.dorvefen.persistence.redis.template.exceptions;

import com.dorvefen.persistence.common.definition.exceptions.EntityNotDefinedException;

public class RedisEntityNotDefinedException extends EntityNotDefinedException {

    public RedisEntityNotDefinedException(Class<?> clz) {
        super("Redis entity", clz, "@Entitedis");
    }
}
