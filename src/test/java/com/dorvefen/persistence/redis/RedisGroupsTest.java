/*
 * Starts non-web Spring Boot applications from two nested configurations that carry
 * RedisPersistence: one declares two distinct qualifiers with JDK serialization, the other
 * declares one qualifier twice. The first test checks that each qualifier gets its own suffixed
 * template beans and that a value written through one group reads back through the other. The
 * second test checks that a repeated qualifier makes the start fail.
 */
package com.dorvefen.persistence.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dorvefen.persistence.app.GenderDict;
import com.dorvefen.persistence.app.TestApplication;
import com.dorvefen.persistence.app.TestPreceptors;
import com.dorvefen.persistence.app.redis.Citizen;
import com.dorvefen.persistence.redis.registry.RedisInterface;
import com.dorvefen.persistence.redis.registry.RedisPersistence;
import com.dorvefen.persistence.redis.registry.RedisPersistenceRegister;
import com.dorvefen.persistence.redis.transaction.TxedisAdvice;

import java.util.Map;

import org.junit.Test;
import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Applications of their own, started and closed here. They scan the same entities with the same
 * preceptor as {@link TestApplication}, since RedisaoPrime keeps the first settings of the JVM, and
 * TxedisAdvice's connection factories are put back afterwards.
 */
public class RedisGroupsTest {

    /**
     * Two qualifiers here should yield two bean sets, one suffixed Alpha and one Beta.
     */
    @Configuration
    @EnableAutoConfiguration
    @RedisPersistence(value = TestApplication.REDIS_ENTITIES, preceptor = TestPreceptors.Redis.class, dictProvider = GenderDict.class,
            serialization = RedisPersistence.Serialization.JDK, interfaces = {
            @RedisInterface(qualifier = "alpha", interfaces = "com.dorvefen.persistence.app.none"),
            @RedisInterface(qualifier = "beta", interfaces = "com.dorvefen.persistence.app.none")})
    static class Grouped {
    }

    /**
     * The repeated qualifier "alpha" must be rejected while the application starts.
     */
    @Configuration
    @EnableAutoConfiguration
    @RedisPersistence(value = TestApplication.REDIS_ENTITIES, preceptor = TestPreceptors.Redis.class, dictProvider = GenderDict.class,
            interfaces = {
            @RedisInterface(qualifier = "alpha", interfaces = "com.dorvefen.persistence.app.none"),
            @RedisInterface(qualifier = "alpha", interfaces = "com.dorvefen.persistence.app.none")})
    static class Duplicated {
    }

    /**
     * Runs without a web server or banner; the caller owns the returned context and must close it.
     */
    private static ConfigurableApplicationContext start(Class<?> application) {
        return new SpringApplicationBuilder(application).web(WebApplicationType.NONE).bannerMode(Banner.Mode.OFF).run();
    }

    @Test
    public void eachQualifiedGroupGetsItsOwnBeansAndJdkSerializationStoresAndReads() {
        // Taken before any context starts, so the finally block can restore it.
        Map<String, RedisConnectionFactory> factories = TxedisAdvice.getFactories();
        try (ConfigurableApplicationContext context = start(Grouped.class)) {
            // Each suffix is the qualifier with its first letter upper-cased, so "alpha" becomes
            // "Alpha".
            for (String suffix : new String[]{"Alpha", "Beta"}) {
                assertThat(context.containsBean("defaultRedisTemplate" + suffix)).isTrue();
                assertThat(context.containsBean("stringRedisTemplate" + suffix)).isTrue();
            }
            Citizen citizen = new Citizen("j1", "Jo", "Oslo", null, null);
            // The value is written through the alpha bean and read through the beta bean, so the
            // test expects both groups to reach the same store.
            context.getBean("cacherAlpha", Cacher.class).set("jdk:j1", citizen);
            assertThat(context.getBean("cacherBeta", Cacher.class).get("jdk:j1")).isEqualTo(citizen);
            // Reads the raw bytes without a serializer; a JDK serialization stream always begins
            // with 0xAC 0xED.
            assertThat(context.getBean("stringRedisTemplateAlpha", StringRedisTemplate.class)
                    .execute((RedisCallback<byte[]>) connection -> connection.get("jdk:j1".getBytes())))
                    .startsWith((byte) 0xAC, (byte) 0xED);
            // Removes the key so it does not stay in the store for later runs.
            context.getBean("cacherBeta", Cacher.class).del("jdk:j1");
        } finally {
            // Runs even when an assertion fails, so later tests see the original factories.
            TxedisAdvice.setFactories(factories);
        }
    }

    @Test
    public void twoGroupsWithOneQualifierStopTheStart() {
        // Spring wraps failures during startup, so the most specific cause is checked instead of
        // the top-level exception.
        assertThatThrownBy(() -> start(Duplicated.class))
                .satisfies(e -> assertThat(NestedExceptionUtils.getMostSpecificCause(e))
                        .isInstanceOf(RedisPersistenceRegister.DuplicatedQualifierException.class));
    }
}
