/*
 * Thin wrapper over a Spring Data Redis ValueOperations: reads and writes go to it directly, while
 * delete, expiry and key lookup go through its parent operations object. The operations object
 * comes in through setDatas and must be set before any other call.
 */
package com.dorvefen.persistence.redis;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.ValueOperations;

public final class Cacher {

	private ValueOperations datas;


	public void set(String key, Object value) {
		datas.set(key, value);
	}

	public Object get(String key) {
		return datas.get(key);
	}

	public<T> T get(String key, Class<T> clz) {
		return (T) get(key);
	}

	public void del(String key) {
		datas.getOperations().delete(key);
	}

	public boolean expire(String key, long timeout, TimeUnit unit) {
		return datas.getOperations().expire(key, timeout, unit);
	}

	public void setex(String key, Object value, long timeout, TimeUnit unit) {
		datas.set(key, value, timeout, unit);
	}

	public Set<String> keys(String pattern) {
		return datas.getOperations().keys(pattern);
	}

	public ValueOperations getDatas() {
		return datas;
	}

	public void setDatas(ValueOperations datas) {
		this.datas = datas;
	}

}
