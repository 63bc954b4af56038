/*
 * Both preceptors record the operation type in SEEN. They return whatever replace maps the either
 * argument to, so a test steers CRUD and Redis operations by swapping replace.
 */
package com.dorvefen.persistence.app;

import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;
import com.dorvefen.persistence.redis.template.RedisaoPrime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/** Preceptors that record each operation's type and apply the replacement a test sets. */
public class TestPreceptors {
    /**
     * Shared by both preceptors and never cleared here. Copy-on-write, so appends and test reads
     * need no lock.
     */
    public static final List<Object> SEEN = new CopyOnWriteArrayList<>();
    /**
     * The default maps every argument to null. It is volatile, so an operator a test sets is seen
     * by other threads.
     */
    public static volatile UnaryOperator<Object> replace = either -> null;

    public static class Crud implements CrudTemplate.CrudPreceptor {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T handle(CrudTemplate.Type type, TableDefinition tdefi, T either, Map<String, Object> parameter) {
            SEEN.add(type);
            // The cast is unchecked; whatever replace returns reaches the caller as T.
            return (T) replace.apply(either);
        }
    }

    public static class Redis implements RedisaoPrime.RedisaoPreceptor {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T handle(RedisaoPrime.Type type, T either) {
            SEEN.add(type);
            return (T) replace.apply(either);
        }
    }
}
