/*
 * Turns the persistence annotation into Spring bean definitions at startup. It scans and links the
 * entity definitions, initialises the shared RedisaoPrime state with them and an optional
 * preceptor, then registers one value serializer chosen by the serialization mode. For each
 * RedisInterface entry it registers a data template, a string template and a cacher whose names
 * carry the qualifier, and scans the listed interfaces into proxy beans. Last, when any entry
 * exists, it registers a transaction advice that maps each qualifier to its connection factory.
 */
package com.dorvefen.persistence.redis.registry;

import com.dorvefen.persistence.PersistenceDefault;
import com.dorvefen.persistence.bond.registry.BondScanner;
import com.dorvefen.persistence.bond.registry.DelegationSuit;
import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.common.registry.PersistenceRegister;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;
import com.dorvefen.persistence.redis.Cacher;
import com.dorvefen.persistence.redis.PersistenceRedisao;
import com.dorvefen.persistence.redis.bond.RedisaoProxyFactoryBean;
import com.dorvefen.persistence.redis.common.serialization.DictSerialization;
import com.dorvefen.persistence.redis.common.serialization.EntitedisJacksonSerializer;
import com.dorvefen.persistence.redis.common.serialization.EntitedisJacksonTypeIdResolver;
import com.dorvefen.persistence.redis.definition.EntitedisDefinitionResolver;
import com.dorvefen.persistence.redis.definition.bean.EntitedisDefinition;
import com.dorvefen.persistence.redis.definition.bean.IndexedisDefinition;
import com.dorvefen.persistence.redis.template.RedisaoPrime;
import com.dorvefen.persistence.redis.transaction.TxedisAdvice;

import java.text.MessageFormat;
import java.util.Arrays;

import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class RedisPersistenceRegister extends PersistenceRegister {

    /**
     * Bean name that the JSON serializer's constructor refers to; a bean with this name must exist
     * in the context when JSON mode is used.
     */
    public static final String REDIS_DATE_FORMAT = "redisDateFormat";

    @Override
    public void registering() {

        RedisPersistence redisPersistence = getAnnotation(RedisPersistence.class);
        // The scan covers the configured packages; link receives the wild flag, and solid is
        // applied only when requested.
        Definitions<EntitedisDefinition, IndexedisDefinition> definitions = Definitions.getInstance(new EntitedisDefinitionResolver())
                .scan(redisPersistence.value()).link(redisPersistence.wild());
        if (redisPersistence.solid()) {
            definitions.solid();
        }
        // The default interface class means no preceptor. A failed instantiation stops the start.
        // With null, precept hands every value back unchanged.
        RedisaoPrime.RedisaoPreceptor preceptor = null;
        try {
            preceptor = (RedisaoPrime.RedisaoPreceptor.class.equals(redisPersistence.preceptor())) ? null :
                    redisPersistence.preceptor().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new BeanInstantiationException(redisPersistence.preceptor(), e.getMessage(), e);
        }
        // init only has effect the first time, so a second run of this registrar leaves the first
        // preceptor and definitions in place.
        RedisaoPrime.init(preceptor, definitions);

        // Keys and hash keys of every data template use plain string serialization.
        BeanReference stringRedisSerializer = register("stringRedisSerializer", StringRedisSerializer.class);
        // Stays null in CUSTOM mode when no serializer class is given, and that null is what the
        // data templates then receive as value serializer.
        BeanReference redisEntitySerializer = null;
        switch (redisPersistence.serialization()) {
            case JSON:
                // The type id resolver is built from the scanned definitions and is referenced by
                // the serializer registered below.
                BeanReference entitedisJacksonTypeIdResolver = register("entitedisJacksonTypeIdResolver", EntitedisJacksonTypeIdResolver.class,
                        args(definitions));
                DictSerialization dictSerialization = null;
                // With the default DictProvider.class dictSerialization stays null. A provider that
                // cannot be instantiated stops the start.
                if (!DictProvider.class.equals(redisPersistence.dictProvider())) {
                    try {
                        dictSerialization = new DictSerialization(redisPersistence.dictProvider().newInstance());
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new BeanInstantiationException(redisPersistence.dictProvider(), e.getMessage(), e);
                    }
                }
                // Constructor arguments are the type identifier, the resolver and the date-format
                // bean; dictSerialization is set as a property even when it is null.
                redisEntitySerializer = register("entitedisJacksonSerializer", EntitedisJacksonSerializer.class,
                        args(redisPersistence.typeIdentifier(), entitedisJacksonTypeIdResolver, new RuntimeBeanReference(REDIS_DATE_FORMAT)),
                        new MutablePropertyValues().add("dictSerialization", dictSerialization));
                break;
            case JDK:
                redisEntitySerializer = register("jdkSerializationRedisSerializer", JdkSerializationRedisSerializer.class);
                break;
            case CUSTOM:
                if (!RedisSerializer.class.equals(redisPersistence.serializer())) {
                    // The bean name is the serializer's simple class name with a lower-case
                    // initial, e.g. MySerializer becomes mySerializer.
                    redisEntitySerializer = register(ReflectionHelper.lowerInitial(redisPersistence.serializer().getSimpleName()),
                            redisPersistence.serializer());
                }
                break;
            default: break;
        }

        // Maps each qualifier to its connection factory reference and also serves to detect
        // repeated qualifiers.
        ManagedMap map = new ManagedMap();
        for (int i = 0; i < redisPersistence.interfaces().length; i++) {
            RedisInterface interf = redisPersistence.interfaces()[i];

            // The check runs before any bean of this entry is registered; the default empty
            // qualifier may also appear only once.
            if (map.containsKey(interf.qualifier())) {
                throw new DuplicatedQualifierException(interf.qualifier());
            }

            // The upper-cased qualifier is appended to every bean name of this entry, e.g.
            // qualifier main yields defaultRedisTemplateMain, stringRedisTemplateMain and
            // cacherMain.
            String suffix = ReflectionHelper.upperInitial(interf.qualifier());

            BeanReference connectionFactory = new RuntimeBeanReference(interf.connectionFactoryRef());
            // Data template: string keys, the chosen entity serializer for values and hash values,
            // and transaction support from the entry's tx flag.
            BeanReference defaultRedisTemplate = register("defaultRedisTemplate" + suffix, RedisTemplate.class,
                    new MutablePropertyValues().add("connectionFactory", connectionFactory)
                            .add("keySerializer", stringRedisSerializer)
                            .add("hashKeySerializer", stringRedisSerializer)
                            .add("valueSerializer", redisEntitySerializer)
                            .add("hashValueSerializer", redisEntitySerializer)
                            .add("enableTransactionSupport", interf.tx()));
            // Shares the connection factory and tx flag, and is handed to the repository proxies
            // below as their indexes template.
            BeanReference stringRedisTemplate = register("stringRedisTemplate" + suffix, StringRedisTemplate.class,
                    new MutablePropertyValues().add("connectionFactory", connectionFactory)
                            .add("enableTransactionSupport", interf.tx()));

            register("cacher" + suffix, Cacher.class,
                    new MutablePropertyValues().add("datas", defaultRedisTemplate));

            // An empty string anywhere in the list skips scanning for the whole entry, while its
            // templates and cacher are still registered.
            if (interf.interfaces().length >= 1 &&
                    !Arrays.asList(interf.interfaces()).contains("")) {
                // Each scanned interface becomes a RedisaoProxyFactoryBean with the string
                // template as indexes and the data template as datas.
                BondScanner scanner = new BondScanner(this.registry, new DelegationSuit(PersistenceRedisao.class, RedisaoProxyFactoryBean.class,
                        new PropertyValue("indexes", stringRedisTemplate),
                        new PropertyValue("datas", defaultRedisTemplate)));

                // The resource loader is passed only when present.
                if (this.resourceLoader != null) {
                    scanner.setResourceLoader(this.resourceLoader);
                }

                scanner.doScan(interf.interfaces());
            }

            // Recorded only after the entry's beans are registered, so a repeated qualifier fails
            // on its second occurrence.
            map.put(interf.qualifier(), connectionFactory);
        }

        // The advice receives the qualifier map as constructor argument and is skipped when no
        // interface entry exists.
        if (!map.isEmpty()) {
            register("txedisAdvice", TxedisAdvice.class, args(map));
        }

        PersistenceDefault.notice(redisPersistence);
    }


    /**
     * Raised when two RedisInterface entries share a qualifier; the message names the qualifier
     * and the annotation type.
     */
    public static class DuplicatedQualifierException extends RuntimeException{

        public DuplicatedQualifierException(String qualifier) {
            super(MessageFormat.format("Duplicated qualifier[\"{0}\"], a qualifier only can be used for one {1}!",
                    qualifier, RedisInterface.class.getName()));
        }

    }

}
