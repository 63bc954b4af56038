/*
 * Redis repository for Guest records keyed by a String id.
 */
package com.dorvefen.example.redisao;

import com.dorvefen.example.model.Guest;
import com.dorvefen.persistence.redis.PersistenceRedisao;

public interface GuestRedisao extends PersistenceRedisao<Guest, String> {
}
