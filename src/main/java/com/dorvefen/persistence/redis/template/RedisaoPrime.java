/*
 * Per-entity Redis repository engine built on static state: init stores the preceptor and scanned
 * definitions once, and getInstance caches one instance per entity class. Each object is stored
 * under its primary key, each indexed field value keeps a set of primary keys, and one more set
 * holds every primary key of the entity. Saving writes the object and adds its key to those sets,
 * deleting reverses that, and queries intersect the sets picked by an example object. polyQuery
 * follows linkages between entities through temporary union keys, and exists, save, update, get,
 * query and polyQuery first pass their input through the optional preceptor.
 */
package com.dorvefen.persistence.redis.template;

import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.definition.bean.Tracer;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;
import com.dorvefen.persistence.redis.common.KeyMarshaller;
import com.dorvefen.persistence.redis.definition.bean.EntitedisDefinition;
import com.dorvefen.persistence.redis.definition.bean.IndexedisDefinition;
import com.dorvefen.persistence.redis.template.exceptions.RedisEntityIdNotDefinedException;
import com.dorvefen.persistence.redis.template.exceptions.RedisEntityNotDefinedException;
import com.dorvefen.persistence.redis.transaction.Txedis;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;

public final class RedisaoPrime<T extends Serializable, K> {

    private RedisaoPrime() {
        // do nothing
    }

    /**
     * Passed to the marshaller to build the key of the set holding every primary key of an entity.
     */
    public static final String ALL = "*";
    /**
     * First part of the temporary union keys built in resolve; a random number makes each one
     * distinct.
     */
    public static final String TEMP = "@TEMP";
    /**
     * Key that resolve deletes before each union and passes as its first source, so the union
     * starts from no members.
     */
    public static final String EMPTY = "-";

    private static Definitions<EntitedisDefinition, IndexedisDefinition> definitions;

    /**
     * One instance per entity class; null until init runs, which is why every getInstance checks
     * inited first.
     */
    private static Map<Class, RedisaoPrime> instances;

    /**
     * Returns null before init or for a null class. The first call for a class fixes its
     * templates; later calls return the cached instance and ignore the templates passed in.
     */
    public static <T extends Serializable, K> RedisaoPrime<T, K> getInstance(Class<T> clz, SetOperations<String, String> indexes,
                                                                      ValueOperations<String, T> datas) {
        if (!inited || clz == null) {
            return null;
        }

        RedisaoPrime<T, K> instance = instances.get(clz);
        if (instance == null) {
            instance = new RedisaoPrime<>(clz, indexes, datas);
            instances.put(clz, instance);
        }
        return instance;
    }

    public static RedisaoPrime getInstance(FieldDefinition fdefi) {
        if (!inited || fdefi == null) {
            return null;
        }
        // Goes through the field's entity definition, so it finds only instances that already
        // exist.
        return getInstance(fdefi.getEntity());
    }

    /**
     * Looks up only and never creates, so an entity whose repository has not been built yet gives
     * null.
     */
    public static RedisaoPrime getInstance(EntityDefinition edefi) {
        if (!inited || edefi == null) {
            return null;
        }
        return instances.get(edefi.getRef());
    }

    private static boolean inited = false;

    private static RedisaoPreceptor preceptor;

    /**
     * Later calls keep the original preceptor and definitions.
     */
    public static void init(RedisaoPreceptor newPreceptor, Definitions<EntitedisDefinition, IndexedisDefinition> newDefinitions) {
        if (!inited) {
            preceptor = newPreceptor;
            definitions = newDefinitions;
            instances = new HashMap<>();
            inited = true;
        }
    }

    /**
     * A null preceptor, or one returning null, leaves the input unchanged; e.g. a handle that
     * returns null for SAVE makes save store the original object.
     */
    public static <T> T precept(Type type, T either) {
        T t = null;
        if (preceptor != null) {
            t = preceptor.handle(type, either);
        }
        return t == null ? either : t;
    }

    private SetOperations<String, String> indexes;

    private ValueOperations<String, T> datas;

    private Class<T> clz;

    private EntitedisDefinition defi;

    private IndexedisDefinition idDefi;
    private List<IndexedisDefinition> idxDefis;

    private KeyMarshaller marshaller;

    private String keyOfAll;

    public static Definitions<EntitedisDefinition, IndexedisDefinition> definitions() {
        return definitions;
    }

    /**
     * Without a definition for the class the id, index list, marshaller and keyOfAll stay null,
     * and any method that calls validateId throws.
     */
    private RedisaoPrime(Class<T> clz, SetOperations<String, String> indexes, ValueOperations<String, T> datas) {
        this.clz = clz;
        this.defi = definitions.get(clz);
        if (defi != null) {
            this.idDefi = defi.getId();
            this.idxDefis = defi.getFields();
            this.marshaller = KeyMarshaller.getInstance(defi.getName());
            this.keyOfAll = marshaller.enkey(ALL);
        }
        this.indexes = indexes;
        this.datas = datas;
    }

    public SetOperations<String, String> indexes() {
        return indexes;
    }

    public ValueOperations<String, T> datas() {
        return datas;
    }

    public KeyMarshaller marshaller() {
        return marshaller;
    }

    /**
     * Null or empty values give null, so callers skip index entries for absent values.
     */
    public String keyOf(IndexedisDefinition idx, String val) {
        return (val == null || val.isEmpty()) ? null : marshaller.enkey(idx.getName(), val);
    }

    /**
     * Reads the field reflectively, stringifies it, then builds its key; null or empty values give
     * null.
     */
    public String keyOf(IndexedisDefinition idx, T obj) {
        String val = valueOf(idx, obj);
        return val == null || val.isEmpty() ? null : keyOf(idx, val);
    }

    /**
     * Null when obj is null or no id field is defined.
     */
    public String idOf(T obj) {
        return valueOf(idDefi, obj);
    }

    public String valueOf(IndexedisDefinition idx, T obj) {
        if (obj != null && idx != null) {
            Object val = ReflectionHelper.getFieldValue(obj, idx.getRef());
            return idx.stringify(val);
        }
        return null;
    }

    /**
     * Returns the first argument whose class has exactly the name of clz, so subclasses do not
     * match; null when nothing matches.
     */
    public <Any extends Serializable> Any pick(Class clz, Any... anys) {
        if (clz != null && anys != null) {
            for (Any any : anys) {
                if (any != null && clz.getName().equals(any.getClass().getName())) {
                    return any;
                }
            }
        }
        return null;
    }

    /**
     * Ensures the EMPTY source of a union contributes no members.
     */
    public void ensureEmpty() {
        indexes.getOperations().delete(EMPTY);
    }

    /**
     * Walks the linkage tree. A leaf takes the primary keys of the foreign entity that match its
     * example in entities. An inner node unions the keys of its children. At each node those keys
     * are rekeyed to the node's entity and unioned into a temp key. The result is then intersected
     * with that entity's own index matches. Returns null when the tracer is null or the node has
     * no instance, and such a child adds no keys to its parent.
     */
    public <Any extends Serializable> Collection<String> resolve(Tracer<Linkage> tracer, Any... entities) {
        if (tracer != null) {

            // The root uses this repository; any other node uses the repository of its own
            // definition, or none, in which case this node returns null.
            RedisaoPrime finalPrime = tracer.isRoot() ? this :
                    (tracer.getNode() == null ? null : getInstance(tracer.getNode().getSelf()));

            Set<String> primaries = null;
            if (tracer.isLeaf()) {
                if (tracer.getNode() != null) {
                    RedisaoPrime primaryPrime = getInstance(tracer.getNode().getForeign());
                    if (primaryPrime != null) {
                        // With no example of the foreign class among entities, primaries(null)
                        // returns null.
                        primaries = primaryPrime.primaries(pick(tracer.getNode().getForeign().getEntity().getRef(), entities));
                    }
                }
            } else {
                primaries = new HashSet<>();
                for (Tracer<Linkage> child : tracer.getChildren()) {
                    Collection<String> resolved = child == null ? null : resolve(child, entities);
                    if (resolved != null) {
                        primaries.addAll(resolved);
                    }
                }
            }
            if (finalPrime != null) {
                if (tracer.getNode() != null) {
                    // A random suffix keeps the temp key of this call apart from those of nested
                    // calls.
                    String unioned = finalPrime.marshaller.enkey(TEMP, String.valueOf(Math.random()));
                    ensureEmpty();
                    // The gathered keys, renamed under this node's own definition name by rekeys,
                    // are unioned into the temp key.
                    indexes.unionAndStore(EMPTY,
                            finalPrime.marshaller.rekeys(tracer.getNode().getSelf().getName(), primaries),
                            unioned);
                    // The temp key joins this entity's own example index keys in the intersection
                    // with its all-keys set.
                    primaries = finalPrime.primaries(pick(tracer.getNode().getSelf().getEntity().getRef(), entities), unioned);
                    // The temp key is removed as soon as the intersection is read.
                    indexes.getOperations().delete(unioned);
                }
                // The root without a node returns the gathered keys unrenamed and unintersected.
                return primaries;
            }
        }
        return null;
    }

    public boolean exists(K id) {
        // The preceptor receives the id already stringified by the id field's rules and may
        // replace it.
        return _exists(precept(Type.EXISTS, idDefi.stringify(id)));
    }

    @Txedis
    public void save(T t) {
        t = precept(Type.SAVE, t);
        _save(t);
    }

    @Txedis
    public void update(T t) {
        t = precept(Type.UPDATE, t);
        String id = idOf(t);
        if (_exists(id)) {
            _delete(id);
        }
        _save(t);
    }

    public T get(K id) {
        return _get(precept(Type.GET, idDefi.stringify(id)));
    }

    public List<T> query(T t) {
        // Returns null, not an empty list, when no key matches. An example with no indexed values
        // returns every stored object, since only the all-keys set is intersected.
        t = precept(Type.QUERY, t);
        Set<String> primaries = primaries(t);
        if (primaries != null && !primaries.isEmpty()) {
            return datas.multiGet(primaries);
        }
        return null;
    }

    public <Any extends Serializable> List<T> polyQuery(Any... entities) {

        entities = precept(Type.POLY_QUERY, entities);
        List<EntitedisDefinition> list = RedisaoPrime.definitions().get(entities);
        // Adds this entity so it takes part in linkage detection even when no example of it is
        // given.
        if (!list.contains(defi)) {
            list.add(defi);
        }
        // The tracer links this entity and the entity types of the given examples. resolve then
        // narrows them to primary keys of this entity.
        Collection<String> primaries = resolve(
                RedisaoPrime.definitions().trace(new Tracer(null),
                        RedisaoPrime.definitions().detect(list.toArray(new EntitedisDefinition[0])),
                        defi),
                entities);
        // Unlike query, an unresolved result gives an empty list.
        return primaries == null ? Collections.<T>emptyList() : datas.multiGet(primaries);
    }

    @Txedis
    public void delete(K id) {
        _delete(idDefi.stringify(id));
    }

    public Set<String> primaries(T t) {
        return primaries(t, (Collection) null);
    }

    /**
     * A null key returns null without querying.
     */
    public Set<String> primaries(T t, String key) {
        if (key != null) {
            Set<String> keySet = new HashSet<>();
            keySet.add(key);
            return primaries(t, keySet);
        }
        return null;
    }

    /**
     * Intersects the all-keys set with the example's non-empty index keys and any given keys,
     * adding them to the passed collection. E.g. an example with color red and a blank size
     * intersects the all-keys set with only the color key. A null example with a null keySet
     * returns null.
     */
    public Set<String> primaries(T t, Collection<String> keySet) {
        if (t != null && idxDefis != null) {
            if (keySet == null) {
                keySet = new HashSet<>();
            }

            for (IndexedisDefinition idx : idxDefis) {
                String val = valueOf(idx, t);
                if (val != null && !val.isEmpty()) {
                    keySet.add(keyOf(idx, val));
                }
            }
        }

        if (keySet != null) {
            return indexes.intersect(keyOfAll, keySet);
        }
        return null;
    }

    /**
     * Checks the exact primary key through a keys lookup; a null or empty id gives false.
     */
    public boolean _exists(String id) {
        validateId();
        if (id != null && !id.isEmpty()) {
            Set<String> keySet = datas.getOperations().keys(keyOf(idDefi, id));
            return keySet != null && !keySet.isEmpty();
        }
        return false;
    }

    /**
     * keyOf yields null for a null or empty id, and that null key is passed to the store.
     */
    public T _get(String id) {
        validateId();
        return datas.get(keyOf(idDefi, id));
    }

    @Txedis
    public void _delete(String id) {
        if (defi != null && id != null && !id.isEmpty()) {
            validateId();
            T value = _get(id);
            if (value != null) {
                String primary = keyOf(idDefi, value);
                datas.getOperations().delete(primary);
                for (IndexedisDefinition idx : idxDefis) {
                    String idxKey = keyOf(idx, value);
                    if (idxKey != null && !idxKey.isEmpty()) {
                        indexes.remove(idxKey, primary);
                    }
                }
                indexes.remove(keyOfAll, primary);
            }
        }
    }

    @Txedis
    public void _save(T t) {
        validateId();
        String primary = keyOf(idDefi, t);
        if (primary != null && !primary.isEmpty() && !_exists(idOf(t))) {
            datas.set(primary, t);
            for (IndexedisDefinition idx : idxDefis) {
                String idxKey = keyOf(idx, t);
                if (idxKey != null && !idxKey.isEmpty()) {
                    indexes.add(idxKey, primary);
                }
            }
            indexes.add(keyOfAll, primary);
        }
    }

    /**
     * Throws when the class has no entity definition.
     */
    private void validateEntity() {
        if (defi == null) {
            throw new RedisEntityNotDefinedException(clz);
        }
    }

    /**
     * Throws when the entity is undefined or has no id field; every underscore method calls it
     * before touching keys.
     */
    private void validateId() {
        validateEntity();
        if (idDefi == null) {
            throw new RedisEntityIdNotDefinedException(defi.getRef());
        }
    }

    /**
     * Hook that may replace an operation's input; returning null keeps the original.
     */
    public interface RedisaoPreceptor {
        <T> T handle(Type type, T either);
    }

    /**
     * Names the operation the preceptor is called for; delete never calls the preceptor, so no
     * constant exists for it.
     */
    public enum Type {
        EXISTS,
        SAVE,
        UPDATE,
        GET,
        QUERY,
        POLY_QUERY
    }

}
