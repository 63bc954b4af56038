/*
 * Runs once at start-up and then exits. It first deletes any Redis keys left from earlier runs.
 * For each name it then saves a Member row through the generated MemberMapper and a Guest record
 * through the generated GuestRedisao. Finally it reads back by id, by a paged LIKE query and by an
 * indexed Redis field. The class annotations point the library at the mapper, model and repository
 * packages, which is how the injected MemberMapper and GuestRedisao beans exist.
 */
package com.dorvefen.example;

import com.dorvefen.example.mapper.MemberMapper;
import com.dorvefen.example.model.Guest;
import com.dorvefen.example.model.Member;
import com.dorvefen.example.redisao.GuestRedisao;
import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.mybatis.registry.BatisPersistence;
import com.dorvefen.persistence.mybatis.template.Clauses;
import com.dorvefen.persistence.mybatis.util.Decora;
import com.dorvefen.persistence.redis.Cacher;
import com.dorvefen.persistence.redis.registry.RedisInterface;
import com.dorvefen.persistence.redis.registry.RedisPersistence;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Saves each name given on the command line (a few built-in ones when none are given) as a table
 * row and as a Redis record, prints what the library reads back, and exits.
 */
@SpringBootApplication
@MapperScan("com.dorvefen.example.mapper")
@BatisPersistence("com.dorvefen.example.model")
@RedisPersistence(value = "com.dorvefen.example.model", interfaces = @RedisInterface(interfaces = "com.dorvefen.example.redisao"))
public class ExampleApplication implements CommandLineRunner {
    /**
     * The three fields are filled by Spring; the mapper and repository are interfaces the library
     * implements.
     */
    @Autowired
    private MemberMapper memberMapper;
    @Autowired
    private GuestRedisao guestRedisao;
    @Autowired
    private Cacher cacher;

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns its exit code, so the process ends
        // once run returns.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Override
    public void run(String... args) {
        // With no arguments the four built-in names are used. Every name must be non-empty,
        // because substring(0, 1) below throws on an empty one.
        String[] names = args.length == 0 ? new String[]{"Ada", "Alan", "Grace", "Linus"} : args;
        // Clears every key matching Guest* before saving, so the final Redis query sees only this
        // run's guests.
        for (String key : cacher.keys("Guest*")) {
            cacher.del(key);
        }
        // Index i gives id i + 1. With the defaults, Ada is 1 and Linus is 4, and each Guest gets
        // the same number as a string.
        for (int i = 0; i < names.length; i++) {
            memberMapper.save(new Member(i + 1L, names[i]));
            guestRedisao.save(new Guest(String.valueOf(i + 1), names[i].substring(0, 1), names[i]));
        }
        System.out.println("get(1): " + memberMapper.get(1L));
        // Two rows per page, first page. The next lines read the row and page counts from this
        // same object after the query.
        Page page = new Page(2).setPage(1);
        System.out.println("query(name LIKE 'a'), first page of two: " + memberMapper.query(null, Clauses.of("name", Decora.LIKE, "a"), page));
        System.out.println("rows: " + page.getRowCount() + ", pages: " + page.getPageCount());
        // The first name's initial, "A" by default, is matched against Guest's indexed initial
        // field.
        String initial = names[0].substring(0, 1);
        System.out.println("Redis query(initial = " + initial + "): " + guestRedisao.query(new Guest(null, initial, null)));
    }
}
