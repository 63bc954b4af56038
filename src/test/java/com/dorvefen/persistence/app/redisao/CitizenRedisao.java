package com.dorvefen.persistence.app.redisao;

import com.dorvefen.persistence.app.redis.Citizen;
import com.dorvefen.persistence.redis.PersistenceRedisao;

public interface CitizenRedisao extends PersistenceRedisao<Citizen, String> {
}
