/*
 * Animal repository that adds byKind to the generic methods.
 */
package com.dorvefen.persistence.app.redisao;

import com.dorvefen.persistence.app.redis.Animal;
import com.dorvefen.persistence.redis.PersistenceRedisao;

import java.util.List;

public interface AnimalRedisao extends PersistenceRedisao<Animal, String> {
    /**
     * Matches on kind, which Animal indexes.
     */
    List<Animal> byKind(String kind);
}
