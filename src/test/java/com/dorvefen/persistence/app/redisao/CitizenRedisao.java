/*
 * Citizen repository used by CitizenService. It adds byName, although name is not an indexed field
 * of Citizen.
 */
package com.dorvefen.persistence.app.redisao;

import com.dorvefen.persistence.app.redis.Citizen;
import com.dorvefen.persistence.redis.PersistenceRedisao;

import java.util.List;

public interface CitizenRedisao extends PersistenceRedisao<Citizen, String> {
    /** Answered by no class. */
    List<Citizen> byName(String name);
}
