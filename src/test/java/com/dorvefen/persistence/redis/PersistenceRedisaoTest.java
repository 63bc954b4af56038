/*
 * Spring Boot integration tests of the Redis layer: the generated Redisao proxies for citizens,
 * animals and walkers, the Cacher, the Txedis transaction advice, bond-made beans and preceptors.
 * Each test flushes the Redis database and resets the preceptor recorder first. Entities are
 * stored as JSON under keys such as Citizen:id:c1, with per-field index keys that query and
 * polyQuery read; the tests check that these stay in step through update and delete.
 */
package com.dorvefen.persistence.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dorvefen.persistence.app.CitizenService;
import com.dorvefen.persistence.app.GenderDict;
import com.dorvefen.persistence.app.TestApplication;
import com.dorvefen.persistence.app.TestPreceptors;
import com.dorvefen.persistence.app.bond.MemoArchive;
import com.dorvefen.persistence.app.bond.MemoArchiveBean;
import com.dorvefen.persistence.app.bond.MemoNote;
import com.dorvefen.persistence.app.bond.MemoStore;
import com.dorvefen.persistence.app.redis.Animal;
import com.dorvefen.persistence.app.redis.Citizen;
import com.dorvefen.persistence.app.redis.Kennel;
import com.dorvefen.persistence.app.redis.Memo;
import com.dorvefen.persistence.app.redisao.AnimalRedisao;
import com.dorvefen.persistence.app.redisao.CitizenRedisao;
import com.dorvefen.persistence.app.redisao.WalkerRedisao;
import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.redis.template.RedisaoPrime;
import com.dorvefen.persistence.redis.transaction.TxedisAdvice;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class PersistenceRedisaoTest {
    @Autowired
    private CitizenRedisao citizenRedisao;
    @Autowired
    private AnimalRedisao animalRedisao;
    @Autowired
    private WalkerRedisao walkerRedisao;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    private Cacher cacher;
    @Autowired
    private CitizenService citizenService;
    @Autowired
    private ApplicationContext context;

    @Before
    public void clean() {
        // flushDb removes every key in the connected database, not only the ones these tests
        // wrote.
        redisConnectionFactory.getConnection().flushDb();
        TestPreceptors.SEEN.clear();
        TestPreceptors.replace = either -> null;
    }

    /**
     * Builds a citizen named after its id; a null gender leaves the dictionary field null.
     */
    private static Citizen citizen(String id, String city, String gender) {
        return new Citizen(id, "name of " + id, city, gender == null ? null : GenderDict.of(gender), null);
    }

    /**
     * Seeds c1 and c2 in Paris (f, m) and c3 in Lyon (f); c1 owns a1 cat and a2 dog, c3 owns a3
     * cat, c2 owns a4 cat.
     */
    private void citizensAndAnimals() {
        citizenRedisao.save(citizen("c1", "Paris", "f"));
        citizenRedisao.save(citizen("c2", "Paris", "m"));
        citizenRedisao.save(citizen("c3", "Lyon", "f"));
        animalRedisao.save(new Animal("a1", "c1", "cat"));
        animalRedisao.save(new Animal("a2", "c1", "dog"));
        animalRedisao.save(new Animal("a3", "c3", "cat"));
        animalRedisao.save(new Animal("a4", "c2", "cat"));
    }

    /**
     * Reads ids from either Animals or Citizens; any other type fails the cast.
     */
    private static List<String> ids(List<?> entities) {
        return entities.stream().map(e -> e instanceof Animal ? ((Animal) e).getId() : ((Citizen) e).getId())
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void saveExistsGetUpdateAndDeleteKeepTheIndexesInStep() {
        citizenRedisao.save(citizen("c1", "Paris", null));
        assertThat(citizenRedisao.exists("c1")).isTrue();
        assertThat(citizenRedisao.get("c1").getName()).isEqualTo("name of c1");
        // Updating the city moves c1 from the Paris index to Rome; a query with no match gives
        // null, not an empty list.
        citizenRedisao.update(citizen("c1", "Rome", null));
        assertThat(citizenRedisao.query(new Citizen("Paris"))).isNull();
        assertThat(ids(citizenRedisao.query(new Citizen("Rome")))).containsExactly("c1");
        citizenRedisao.delete("c1");
        assertThat(citizenRedisao.exists("c1")).isFalse();
        // After delete no key starting with Citizen remains, index keys included.
        assertThat(stringRedisTemplate.keys("Citizen*")).isEmpty();
    }

    @Test
    public void proxyAnswersObjectMethodsRethrowsTheTargetsExceptionAndNamesAMethodBondedToNothing() {
        // equals and toString are answered by the proxy itself.
        assertThat(citizenRedisao).isEqualTo(citizenRedisao).isNotEqualTo(animalRedisao);
        assertThat(citizenRedisao.toString()).contains(CitizenRedisao.class.getName());
        // The target's IllegalArgumentException for a null id reaches the caller as is.
        assertThatThrownBy(() -> citizenRedisao.get(null)).isInstanceOf(IllegalArgumentException.class);
        // byName has nothing to bond to, and the error names the method.
        assertThatThrownBy(() -> citizenRedisao.byName("x")).hasMessageContaining("byName");
    }

    @Test
    public void queryMatchesEveryNonEmptyIndexedFieldOfTheExample() {
        citizensAndAnimals();
        assertThat(ids(citizenRedisao.query(new Citizen("Paris")))).containsOnly("c1", "c2");
        // Every non-null indexed field must match: Paris and gender f leaves only c1.
        assertThat(ids(citizenRedisao.query(citizen(null, "Paris", "f")))).containsOnly("c1");
    }

    @Test
    public void polyQueryFollowsTheLinksFromTheExamplesToThisEntity() {
        citizensAndAnimals();
        // polyQuery goes from matching citizens to their animals: Paris citizens c1 and c2 own a1,
        // a2 and a4.
        assertThat(ids(animalRedisao.polyQuery(new Citizen("Paris")))).containsOnly("a1", "a2", "a4");
        // An Animal example narrows to cats; adding gender f leaves only c1's cat a1.
        assertThat(ids(animalRedisao.polyQuery(new Citizen("Paris"), new Animal(null, null, "cat")))).containsOnly("a1", "a4");
        assertThat(ids(animalRedisao.polyQuery(citizen(null, "Paris", "f"), new Animal(null, null, "cat")))).containsOnly("a1");
        // A Kennel example is expected to give an empty list rather than null.
        assertThat(walkerRedisao.polyQuery(new Citizen("Paris"), new Kennel())).isEmpty();
    }

    @Test
    public void aClassNamedAfterTheInterfaceAnswersItsMethodsAheadOfThePrime() {
        citizensAndAnimals();
        // byKind and the space-trimming get are answered by the class named after the interface; "
        // a2 " finds a2.
        assertThat(ids(animalRedisao.byKind("cat"))).containsOnly("a1", "a3", "a4");
        assertThat(animalRedisao.get(" a2 ").getKind()).isEqualTo("dog");
    }

    @Test
    public void jsonCarriesTheEntityNameTheDateFormatAndTheDictionaryCode() {
        Citizen saved = citizen("c1", "Paris", "f");
        saved.setBirthday(new Date(0));
        citizenRedisao.save(saved);
        String json = stringRedisTemplate.opsForValue().get("Citizen:id:c1");
        // The JSON carries "@" with the entity name, the dictionary as {"@DICT":"category:code"},
        // and dates in a fixed pattern; epoch 0 renders as 08:00, the time in a UTC+8 zone.
        assertThat(json).contains("\"@\":\"Citizen\"", "\"01/01/1970 08:00\"", "\"gender\":{\"@DICT\":\"gender:f\"}");
        Citizen read = citizenRedisao.get("c1");
        assertThat(read.getGender().getValue()).isEqualTo("female");
        assertThat(read.getBirthday()).isEqualTo(new Date(0));
        // An "@" naming a class other than Citizen makes reading fail with SerializationException.
        stringRedisTemplate.opsForValue().set("Citizen:id:c2", "{\"@\":\"" + Person.class.getName() + "\",\"id\":2}");
        assertThatThrownBy(() -> citizenRedisao.get("c2")).isInstanceOf(SerializationException.class);
    }

    @Test
    public void cacherSetsGetsExpiresDeletesAndListsKeys() throws InterruptedException {
        cacher.set("cache:a", "alpha");
        // b expires after 200 ms, c is given the same expiry later and a is deleted, so after 600
        // ms no cache key remains.
        cacher.setex("cache:b", "beta", 200, TimeUnit.MILLISECONDS);
        cacher.set("cache:c", "gamma");
        assertThat(cacher.get("cache:a", String.class)).isEqualTo("alpha");
        assertThat(cacher.keys("cache:*")).containsOnly("cache:a", "cache:b", "cache:c");
        assertThat(cacher.expire("cache:c", 200, TimeUnit.MILLISECONDS)).isTrue();
        cacher.del("cache:a");
        Thread.sleep(600);
        assertThat(cacher.keys("cache:*")).isEmpty();
        assertThat(cacher.get("cache:b")).isNull();
    }

    @Test
    public void txedisKeepsWritesOnReturnDiscardsThemOnFailureAndRefusesAnUnknownQualifier() {
        // With false both writes remain; with true the call throws and the write of c3 is
        // discarded.
        citizenService.saveAll(false, citizen("c1", "Paris", null), citizen("c2", "Lyon", null));
        assertThat(citizenRedisao.exists("c1")).isTrue();
        assertThat(citizenRedisao.exists("c2")).isTrue();
        assertThatThrownBy(() -> citizenService.saveAll(true, citizen("c3", "Paris", null))).isInstanceOf(IllegalStateException.class);
        assertThat(citizenRedisao.exists("c3")).isFalse();
        // A checked IOException also discards the write, so c5 is absent.
        assertThatThrownBy(() -> citizenService.saveOrFail(citizen("c5", "Paris", null))).isInstanceOf(IOException.class);
        assertThat(citizenRedisao.exists("c5")).isFalse();
        // An unknown qualifier is refused with InvalidQualifier and c4 is not saved.
        assertThatThrownBy(() -> citizenService.unknown(citizen("c4", "Paris", null))).isInstanceOf(TxedisAdvice.InvalidQualifier.class);
        assertThat(citizenRedisao.exists("c4")).isFalse();
    }

    @Test
    public void bondMakesProxiesOnTheNamedBeansUnlessAClassImplementsTheInterface() {
        // MemoStore is a bond-made proxy whose save writes Memo JSON under Memo:id:m1; MemoArchive
        // has an implementing class, so that class is the bean, and MemoNote gets none.
        MemoStore memoStore = context.getBean(MemoStore.class);
        memoStore.save(new Memo("m1", "work"));
        assertThat(memoStore.query(new Memo(null, "work"))).extracting(Memo::getId).containsExactly("m1");
        assertThat(stringRedisTemplate.opsForValue().get("Memo:id:m1")).contains("\"@\":\"Memo\"");
        assertThat(context.getBean(MemoArchive.class)).isInstanceOf(MemoArchiveBean.class);
        assertThat(context.getBeanNamesForType(MemoNote.class)).isEmpty();
    }

    @Test
    public void preceptorSeesEachOperationAndCanReplaceItsArgument() {
        // The seeding produced SAVE; each following call adds its own type.
        citizensAndAnimals();
        citizenRedisao.update(citizen("c1", "Paris", null));
        citizenRedisao.exists("c1");
        citizenRedisao.get("c1");
        citizenRedisao.query(new Citizen("Paris"));
        animalRedisao.polyQuery(new Citizen("Paris"));
        assertThat(TestPreceptors.SEEN).contains(RedisaoPrime.Type.SAVE, RedisaoPrime.Type.UPDATE, RedisaoPrime.Type.EXISTS,
                RedisaoPrime.Type.GET, RedisaoPrime.Type.QUERY, RedisaoPrime.Type.POLY_QUERY);
        // Replacing the argument "c1" with "c2" makes get("c1") return c2.
        TestPreceptors.replace = either -> "c1".equals(either) ? "c2" : null;
        assertThat(citizenRedisao.get("c1").getId()).isEqualTo("c2");
    }
}
