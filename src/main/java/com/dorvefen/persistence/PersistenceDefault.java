/*
 * Spring configuration that stores the bound PersistenceProperties in a static field so static
 * helpers can read them, and exposes two DateFormat beans that both return the one lazily built
 * SimpleDateFormat. The constructor must run before properties(), page() or sdf() is called, since
 * each reads the static field. The notice methods only record the annotations handed to them.
 */
package com.dorvefen.persistence;

import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.mybatis.registry.BatisPersistence;
import com.dorvefen.persistence.redis.registry.RedisPersistence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.annotation.PostConstruct;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(PersistenceProperties.class)
@AutoConfigureOrder(Integer.MAX_VALUE)
public class PersistenceDefault {
    /**
     * Static so that static callers reach the value set by the constructor; properties() returns
     * null until the constructor has run.
     */
    private static PersistenceProperties properties;
    private static SimpleDateFormat sdf;
    private static BatisPersistence batisPersistence;
    private static RedisPersistence redisPersistence;

    public PersistenceDefault(PersistenceProperties properties) {
        // A null argument falls back to a default PersistenceProperties, so the static helpers
        // never dereference null properties.
        PersistenceDefault.properties = properties != null ? properties : new PersistenceProperties();
    }

    @PostConstruct
    public void init() {
    }

    @Bean
    @ConditionalOnMissingBean(name = "redisDateFormat")
    public DateFormat redisDateFormat() {
        // When both beans are created, they are the same shared instance.
        return sdf();
    }

    @Bean
    @ConditionalOnMissingBean(name = "batisDateFormat")
    public DateFormat batisDateFormat() {
        return sdf();
    }

    public static void notice(BatisPersistence annot) {
        batisPersistence = annot;
    }

    public static void notice(RedisPersistence annot) {
        redisPersistence = annot;
    }

    public static PersistenceProperties properties() {
        return properties;
    }

    public static Page page() {
        // The configured default page size is unboxed here, so a null setting would throw
        // NullPointerException.
        return new Page(properties.getDefaultPageSize().intValue());
    }

    public static SimpleDateFormat sdf() {
        // The formatter is built on the first call only; later changes to the date format or time
        // zone properties are not picked up.
        if (sdf == null) {
            sdf = new SimpleDateFormat(properties.getDateFormat());
            sdf.setTimeZone(properties.getTimeZone());
        }
        return sdf;
    }

}
