/*
 * Gathers the Redis connections and factories bound for one advised call, so that MULTI, EXEC or
 * DISCARD can be sent to every connection together. Each connection's queueing state is recorded
 * when added, and connections already queueing are skipped, leaving an enclosing transaction in
 * control. Factories are kept in add order for later unbinding.
 */
package com.dorvefen.persistence.redis.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;

public class Connections {
    /**
     * Keyed by connection, so adding the same connection twice keeps one entry with the latest
     * flag.
     */
    private Map<RedisConnection, Boolean> set = new HashMap<>();
    private List<RedisConnectionFactory> factories = new ArrayList<>();

    public Connections add(RedisConnectionFactory factory, RedisConnection conn) {
        if (conn != null) set.put(conn, conn.isQueueing());
        if (factory != null) factories.add(factory);
        return this;
    }

    private boolean queueing(RedisConnection conn) {
        // A connection never added counts as not queueing.
        return (set.get(conn) == null ? false : set.get(conn));
    }

    public void multi() {
        for (RedisConnection conn : set.keySet()) {
            if (!queueing(conn)) conn.multi();
        }
    }

    public void exec() {
        for (RedisConnection conn : set.keySet()) {
            if (!queueing(conn)) conn.exec();
        }
    }

    public void discard() {
        for (RedisConnection conn : set.keySet()) {
            if (!queueing(conn)) conn.discard();
        }
    }

    public List<RedisConnectionFactory> getFactories() {
        return factories;
    }
}
