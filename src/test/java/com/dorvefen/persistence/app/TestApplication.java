/*
 * Configures the test context. It covers MyBatis mappers over the table package, and Redis
 * entities and repositories. Each of these uses TestPreceptors and GenderDict. A bond serves
 * PersistenceRedisao sub-interfaces in the bond package through RedisaoProxyFactoryBean, with
 * indexes set from stringRedisTemplate and datas from defaultRedisTemplate. Within that package,
 * MemoArchiveBean stays the bean of MemoArchive and MemoNote gets none.
 */
package com.dorvefen.persistence.app;

import com.dorvefen.persistence.bond.registry.annotation.Bond;
import com.dorvefen.persistence.bond.registry.annotation.Pv;
import com.dorvefen.persistence.bond.registry.annotation.Suit;
import com.dorvefen.persistence.mybatis.registry.BatisPersistence;
import com.dorvefen.persistence.redis.PersistenceRedisao;
import com.dorvefen.persistence.redis.bond.RedisaoProxyFactoryBean;
import com.dorvefen.persistence.redis.registry.RedisInterface;
import com.dorvefen.persistence.redis.registry.RedisPersistence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The application every context-based test starts, given by class so that the registrars read its
 * annotations.
 */
@SpringBootApplication
@MapperScan("com.dorvefen.persistence.app.mapper")
@BatisPersistence(value = "com.dorvefen.persistence.app.table", preceptor = TestPreceptors.Crud.class,
        dictProvider = GenderDict.class)
@RedisPersistence(value = TestApplication.REDIS_ENTITIES, preceptor = TestPreceptors.Redis.class, dictProvider = GenderDict.class,
        interfaces = @RedisInterface(interfaces = "com.dorvefen.persistence.app.redisao"))
@Bond(value = @Suit(value = PersistenceRedisao.class, factoryBean = RedisaoProxyFactoryBean.class,
        pv = {@Pv(name = "indexes", value = "stringRedisTemplate"), @Pv(name = "datas", value = "defaultRedisTemplate")}),
        packs = "com.dorvefen.persistence.app.bond")
public class TestApplication {
    // A constant, so the annotation above can name the Redis entity package.
    public static final String REDIS_ENTITIES = "com.dorvefen.persistence.app.redis";

    /** Defined by the application, so PersistenceDefault keeps it. */
    @Bean
    public DateFormat batisDateFormat() {
        // yyyyMMdd; PersistenceDefaultTest expects 19700101 from this bean for Date(0).
        return new SimpleDateFormat("yyyyMMdd");
    }
}
