/*
 * Unit tests of helper utilities, run without a Spring context: the Que handler queue, the
 * expiring key queue, multi-value map merging, the Redis key marshaller, method bonding between an
 * interface and classes, and the Equivalent and Navigator lookups. The queue tests start
 * background work and poll with await before asserting, because units are handled on another
 * thread.
 */
package com.dorvefen.persistence.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dorvefen.persistence.app.mapper.PersonMapper;
import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.bond.util.Bondy;
import com.dorvefen.persistence.common.queue.Que;
import com.dorvefen.persistence.common.queue.QueExpirable;
import com.dorvefen.persistence.common.util.Equivalent;
import com.dorvefen.persistence.common.util.helper.MapHelper;
import com.dorvefen.persistence.common.util.helper.Navigator;
import com.dorvefen.persistence.mybatis.PersistenceMapper;
import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.redis.common.KeyMarshaller;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class HelpersTest {

    /**
     * Polls every 10 ms for at most 300 rounds, about three seconds, and returns quietly on
     * timeout, so the assertion that follows is what reports a failure.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void queHandsEachUnitToTheHandlerOfItsClassInOrder() throws InterruptedException {
        List<Object> handled = new CopyOnWriteArrayList<>();
        List<Exception> catched = new CopyOnWriteArrayList<>();
        // Handlers are registered per unit class; the units are pushed before the runner starts,
        // so they are waiting in push order.
        Que que = Que.instance(1)
                .register(String.class, new Que.Handler<String>() {
                    public void handle(String unit) { handled.add(unit); }
                    public void catched(Exception ex) { catched.add(ex); }
                })
                .register(Integer.class, new Que.Handler<Integer>() {
                    public void handle(Integer unit) { throw new IllegalStateException("bad " + unit); }
                    public void catched(Exception ex) { catched.add(ex); }
                });
        // The double 1.5 has no handler and is expected to be skipped without any catched call;
        // the Integer handler throws for 7, and that message reaches its own catched.
        for (Object unit : new Object[]{"a", 1.5, 7, "b"}) {
            que.push(unit);
        }
        Thread runner = new Thread(que);
        // Daemon so a runner that never returns does not keep the JVM alive after the test.
        runner.setDaemon(true);
        runner.start();
        // Waits for both strings: "b", pushed after the failing 7, is still handled, so one
        // handler's exception does not end the run.
        await(() -> handled.size() == 2);
        assertThat(handled).containsExactly("a", "b");
        assertThat(catched).extracting(Exception::getMessage).containsExactly("bad 7");
    }

    @Test
    public void queExpirableExpiresKeysLeftAloneAndMovesTheExpiryOfKeysAddedAgain() throws InterruptedException {
        assertThat(QueExpirable.getInstance(99)).isNull();
        QueExpirable<String> que = QueExpirable.getInstance(600);
        List<String> expired = new CopyOnWriteArrayList<>();
        que.expiring(new QueExpirable.ExpirableValueHandler<String>() {
            public void expired(String k) { expired.add(k); }
            public void added(String k) { }
            public void catched(Exception ex) { }
        });
        que.add("left");
        que.add("again");
        // put with false is expected to mark "gone" expired at once, whereas add starts a wait.
        que.put("gone", false);
        assertThat(que.expired()).containsExactly("gone");
        Thread.sleep(250);
        // Putting "again" with true after 250 ms pushes its expiry later, so "left" expires first
        // and "again" after it.
        que.put("again", true);
        await(() -> expired.contains("left"));
        assertThat(expired).containsExactly("left");
        await(() -> expired.contains("again"));
        assertThat(que.expired()).containsOnly("gone", "left", "again");
        // Adding an expired key again takes it out of expired() and starts a new wait, after which
        // it expires a second time.
        que.add("left");
        assertThat(que.expired()).containsOnly("gone", "again");
        await(() -> expired.size() == 3);
        assertThat(expired).containsExactly("left", "again", "left");
    }

    @Test
    public void mapHelperMergesValuesOfOneKeyInArgumentOrder() {
        Map<String, Integer> first = Collections.singletonMap("k", 1);
        Map<String, Integer> second = new HashMap<>();
        second.put("k", 1);
        second.put("j", 2);
        // A null target makes a new map; values of one key append in argument order, so k gets [1,
        // 1] and j gets [2].
        assertThat(MapHelper.merge(null, first, second)).containsEntry("k", Arrays.asList(1, 1)).containsEntry("j", Arrays.asList(2));
        MultiValueMap<String, Integer> mvm = new LinkedMultiValueMap<>();
        mvm.add("k", 3);
        // With a target, entries are appended into it and it is returned: k holds 3 then 1, and
        // merging it with itself gives 3, 1, 3, 1.
        assertThat(MapHelper.merge(mvm, first)).isSameAs(mvm).containsEntry("k", Arrays.asList(3, 1));
        assertThat(MapHelper.merge(new MultiValueMap[]{mvm, mvm})).containsEntry("k", Arrays.asList(3, 1, 3, 1));
        // With no source maps the result is null, even when a target is given.
        assertThat(MapHelper.merge(mvm, new Map[0])).isNull();
        assertThat(MapHelper.merge(new MultiValueMap[0])).isNull();
    }

    @Test
    public void keyMarshallerBuildsAndReadsTheKeysOfAnEntity() {
        KeyMarshaller person = KeyMarshaller.getInstance("Person");
        // Keys join entity, field and value with colons; a lone "*" gives a pattern over the
        // entity.
        assertThat(person.enkey("city", "Paris")).isEqualTo("Person:city:Paris");
        assertThat(person.enkey("*")).isEqualTo("Person:*");
        // Null values are dropped and the duplicate 1 collapses; containsOnly leaves order
        // unchecked.
        assertThat(person.enkeys("id", Arrays.asList(1, null, 1, 2))).containsOnly("Person:id:1", "Person:id:2");
        // rekey keeps the last segment and prefixes this entity: "Pet:id:42" becomes "Person:42".
        assertThat(person.rekey("Pet:id:42")).isEqualTo("Person:42");
        // Empty and null inputs are dropped; "Pet:id:7" becomes "Person:ownerId:7".
        assertThat(person.rekeys("ownerId", Arrays.asList("Pet:id:7", "", null))).containsOnly("Person:ownerId:7");
        // idOf is expected to return the text after the last colon, the whole string when there is
        // no colon, and empty text when the key ends in one.
        assertThat(person.idOf("Person:city:Paris")).isEqualTo("Paris");
        assertThat(person.idOf("plain")).isEqualTo("plain");
        assertThat(person.idOf("Person:")).isEmpty();
    }

    /**
     * Interface to bond; label is a default method, which bonding is expected to skip.
     */
    public interface Shape {
        Number size(int scale);

        String name();

        default String label() {
            return name();
        }
    }

    /**
     * Square matches size(int) despite its narrower Integer return, and has no name().
     */
    public static class Square {
        public Integer size(int scale) { return scale * scale; }

        public String label() { return "square"; }
    }

    /**
     * Named matches size(int) and name(); size(long) takes other parameters and is not matched.
     */
    public static class Named {
        public Integer size(int scale) { return scale; }

        public String name() { return "named"; }

        public Object size(long scale) { return scale; }
    }

    @Test
    public void bondyMatchesByNameAndParametersAcceptsSubtypeReturnsAndSkipsDefaultMethods() throws NoSuchMethodException {
        Method size = Shape.class.getMethod("size", int.class);
        // With false a method may bond to several class methods; only size and name become keys.
        MultiValueMap<Method, Method> bond = Bondy.bond(false, Shape.class, Square.class, Named.class);
        assertThat(bond.keySet()).extracting(Method::getName).containsOnly("size", "name");
        // size(int) maps to Square's then Named's, in the order the classes were passed.
        assertThat(bond.get(size)).containsExactly(Square.class.getMethod("size", int.class), Named.class.getMethod("size", int.class));
        assertThat(Bondy.bondOne(Shape.class, Named.class)).hasSize(2);
        // With true, a second class matching an already bonded method throws
        // MethodAlreadyBondException.
        assertThatThrownBy(() -> Bondy.bond(true, Shape.class, Square.class, Named.class)).isInstanceOf(Bondy.MethodAlreadyBondException.class);
    }

    @Test
    public void equivalentAndNavigatorFindWhatTheyAreAskedFor() {
        // List.contains calls equals on its argument, so this Equivalent is asked about each
        // element and finds "B" through the case-insensitive eq.
        Equivalent<String> anyCase = new Equivalent<String>("a", "b") {
            @Override
            public boolean eq(String tar, Object b) {
                return tar.equalsIgnoreCase(b.toString());
            }
        };
        assertThat(Arrays.asList("x", "B").contains(anyCase)).isTrue();
        // Only the given candidates "a" and "b" are expected to match, so "c" does not.
        assertThat(anyCase.equals("c")).isFalse();
        Page page = new Page(3);
        Map<String, Object> params = new HashMap<>();
        params.put("$t", "entity");
        params.put("$page", page);
        // exploreParam finds a Page among map values, returns the argument itself when it is one,
        // and gives null for a plain String.
        assertThat(Navigator.exploreParam(params, Page.class)).isSameAs(page);
        assertThat(Navigator.exploreParam(page, Page.class)).isSameAs(page);
        assertThat(Navigator.exploreParam("entity", Page.class)).isNull();
        // Reads the type arguments PersonMapper supplies to PersistenceMapper, Person then Long;
        // Shape does not extend it, giving null.
        assertThat(Navigator.exploreGenericTypes(PersonMapper.class, PersistenceMapper.class)).containsExactly(Person.class, Long.class);
        assertThat(Navigator.exploreGenericTypes(Shape.class, PersistenceMapper.class)).isNull();
    }
}
