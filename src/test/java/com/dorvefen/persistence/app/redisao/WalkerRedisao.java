/*
 * Redis repository for Walker records, keyed by String, with only the generic methods.
 */
package com.dorvefen.persistence.app.redisao;

import com.dorvefen.persistence.app.redis.Walker;
import com.dorvefen.persistence.redis.PersistenceRedisao;

public interface WalkerRedisao extends PersistenceRedisao<Walker, String> {
}
