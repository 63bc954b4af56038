/*
 * Thrown when a class lacks its Redis ID field; the base exception gets the annotation text the
 * class must carry.
 */
package com.dorvefen.persistence.redis.template.exceptions;

import com.dorvefen.persistence.common.definition.exceptions.EntityIdNotDefinedException;

public class RedisEntityIdNotDefinedException extends EntityIdNotDefinedException {

    public RedisEntityIdNotDefinedException(Class<?> clz) {
        super("Index", clz, "@Indexedis(type = Indexedis.Type.ID)");
    }
}
