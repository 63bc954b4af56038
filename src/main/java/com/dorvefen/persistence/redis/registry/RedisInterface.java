/*
 * Describes one group of repository interfaces to scan, with its connection factory bean name,
 * qualifier and transaction flag.
 */
package com.dorvefen.persistence.redis.registry;

public @interface RedisInterface {

    String qualifier() default "";

    String[] interfaces();

    String connectionFactoryRef() default "redisConnectionFactory";

    boolean tx() default false;
}
