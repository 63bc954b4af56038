/*
 * Test service whose @Txedis methods save citizens through CitizenRedisao. Two of them then throw,
 * so tests can see whether a failure keeps or drops the saves.
 */
package com.dorvefen.persistence.app;

import com.dorvefen.persistence.app.redis.Citizen;
import com.dorvefen.persistence.app.redisao.CitizenRedisao;
import com.dorvefen.persistence.redis.transaction.Txedis;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Writes citizens inside a Redis transaction. */
@Service
public class CitizenService {
    @Autowired
    private CitizenRedisao citizenRedisao;

    @Txedis
    public void saveAll(boolean fail, Citizen... citizens) {
        for (Citizen citizen : citizens) {
            citizenRedisao.save(citizen);
        }
        // An unchecked exception, thrown only after all the saves.
        if (fail) {
            throw new IllegalStateException("failed after saving");
        }
    }

    @Txedis
    public void saveOrFail(Citizen citizen) throws IOException {
        citizenRedisao.save(citizen);
        // Always throws, and the exception is checked, unlike the one in saveAll.
        throw new IOException("failed after saving");
    }

    @Txedis("unknown")
    public void unknown(Citizen citizen) {
        citizenRedisao.save(citizen);
    }
}
