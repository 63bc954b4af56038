/*
 * Factory bean for Redis-backed proxies: prime builds a RedisaoPrime from the injected set and
 * value operations, and newBondProxy wraps the bond map and targets in a RedisaoProxy. Both
 * operations objects and the inherited suit must be set before prime is called, or it returns
 * null.
 */
package com.dorvefen.persistence.redis.bond;

import com.dorvefen.persistence.bond.BondProxy;
import com.dorvefen.persistence.bond.BondProxyFactoryBean;
import com.dorvefen.persistence.common.util.helper.Navigator;
import com.dorvefen.persistence.redis.template.RedisaoPrime;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.util.MultiValueMap;

public class RedisaoProxyFactoryBean<T, E extends Serializable> extends BondProxyFactoryBean<T> {

	private SetOperations<String, String> indexes;
	private ValueOperations<String, E> datas;

	private Class<E> entityClass;

	@Override
	public Object prime() {
		if (indexes != null && datas != null && suit != null) {
			// The first generic type argument that delegatedClass supplies to the suit's interface
			// becomes the entity class. entityClass is overwritten here, so a value given to
			// setEntityClass is replaced whenever prime succeeds.
			Type[] types = Navigator.exploreGenericTypes(delegatedClass, suit.getInterfaceClass());
			if (types != null && types.length != 0) {
				this.entityClass = (Class<E>) types[0];
				return RedisaoPrime.getInstance(entityClass, indexes, datas);
			}
		}
		// Reached when a dependency is missing or no generic type argument is resolved.
		return null;
	}

	@Override
	public String primeName() {
		return "prime";
	}

	@Override
	public BondProxy newBondProxy(MultiValueMap<Method, Method> bond) {
		return new RedisaoProxy(bond, targets);
	}

	public SetOperations<String, String> getIndexes() {
		return indexes;
	}

	public void setIndexes(SetOperations<String, String> indexes) {
		this.indexes = indexes;
	}

	public ValueOperations<String, E> getDatas() {
		return datas;
	}

	public void setDatas(ValueOperations<String, E> datas) {
		this.datas = datas;
	}

	public Class<E> getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(Class<E> entityClass) {
		this.entityClass = entityClass;
	}

}
