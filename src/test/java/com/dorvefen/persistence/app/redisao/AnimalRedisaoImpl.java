package com.dorvefen.persistence.app.redisao;

import com.dorvefen.persistence.app.redis.Animal;
import com.dorvefen.persistence.redis.template.RedisaoPrime;

import java.util.List;

/** Named after AnimalRedisao without implementing it. */
public class AnimalRedisaoImpl {
    private RedisaoPrime<Animal, String> prime;

    public List<Animal> byKind(String kind) {
        return prime.query(new Animal(null, null, kind));
    }

    /** Answers get ahead of the prime: the key is trimmed first. */
    public Animal get(Object key) {
        return prime.get(key.toString().trim());
    }
}
