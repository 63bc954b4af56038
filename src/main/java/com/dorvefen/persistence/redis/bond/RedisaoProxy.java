/*
 * Redis-specific BondProxy that hands its method bond map and target objects straight to the
 * BondProxy constructor and adds nothing else.
 */
package com.dorvefen.persistence.redis.bond;

import com.dorvefen.persistence.bond.BondProxy;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.util.MultiValueMap;

public class RedisaoProxy extends BondProxy {

	public RedisaoProxy(MultiValueMap<Method, Method> bond,
			Map<Class, Object> target) {
		super(bond, target);
	}

}
