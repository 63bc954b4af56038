/*
 * Enables Redis persistence by importing the registrar that reads these attributes: entity
 * packages to scan, per-connection interface groups, the JSON type identifier, linking and solid
 * switches, the serialization mode, and optional serializer, preceptor and dictionary provider
 * classes.
 */
package com.dorvefen.persistence.redis.registry;

import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.template.RedisaoPrime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.data.redis.serializer.RedisSerializer;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import(RedisPersistenceRegister.class)
public @interface RedisPersistence {

    String[] value();

    RedisInterface[] interfaces() default {};

    // Passed only to the JSON serializer.
    String typeIdentifier() default Entitedis.DEFAULT_TYPE_IDENTIFIER;

    boolean solid() default true;

    boolean wild() default true;

    Serialization serialization() default Serialization.JSON;

    // Read only in CUSTOM mode; the bare RedisSerializer default means no serializer bean is
    // registered.
    Class<? extends org.springframework.data.redis.serializer.RedisSerializer> serializer() default RedisSerializer.class;

    // The bare interface as default means no preceptor, so operation inputs pass unchanged.
    Class<? extends RedisaoPrime.RedisaoPreceptor> preceptor() default RedisaoPrime.RedisaoPreceptor.class;

    // The bare DictProvider default means no dictionary serialization is set on the JSON
    // serializer.
    Class<? extends DictProvider> dictProvider() default DictProvider.class;

    enum Serialization {
        JSON,
        JDK,
        CUSTOM
    }

}
