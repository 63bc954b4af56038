/*
 * Contract for a Redis-backed store of serializable entities keyed by K, offering lookup, save,
 * update, delete and example-based queries.
 */
package com.dorvefen.persistence.redis;

import java.io.Serializable;
import java.util.List;

public interface PersistenceRedisao<T extends Serializable, K> {

	boolean exists(K key);
	void save(T data);
	void update(T data);
	T get(K key);
	void delete(K key);

	List<T> query(T data);
	<Any extends Serializable> List<T> polyQuery(Any... datas);
}
