/*
 * A MyBatis plugin wrapped around each Executor. Before update and query run, it works out the
 * entity type of the mapper that owns the statement and adds it to a Map parameter. The mapper
 * class comes from the statement id's namespace. The type is found once through Navigator and then
 * kept in BaseMapperGenericHolder, so later calls for the same mapper skip the reflection.
 */
package com.dorvefen.persistence.mybatis.plugin;

import com.dorvefen.persistence.common.util.helper.Navigator;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.mapper.BaseMapperGenericHolder;

/**
 * Hands the entity type of a {@link PersistenceMapper} sub-interface to the CrudTemplate through
 * the parameter "PARAM_KEY_GENERICTYPE", for the calls that carry no entity.
 */
@Intercepts({
		// These are the only two Executor methods intercepted. Argument 0 is the MappedStatement
		// and argument 1 is the parameter in both.
		@Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
		@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})
})
public class GenericTypeInterceptor implements Interceptor {

	// Key under which the entity type is added to the parameter map.
	private static final String PARAM_KEY_GENERICTYPE = "PARAM_KEY_GENERICTYPE";

	@Override
	@SuppressWarnings("unchecked")
	public Object intercept(Invocation invoc) throws Throwable {
		// Only Map parameters can take the extra entry. A parameter of any other kind passes
		// through untouched.
		Object parameter = invoc.getArgs()[1];
		if (parameter instanceof Map) {
			String id = ((MappedStatement) invoc.getArgs()[0]).getId();
			// Ids are namespace plus statement name, so the part before the last dot is the
			// mapper: com.dorvefen.example.mapper.MemberMapper.get gives
			// com.dorvefen.example.mapper.MemberMapper. An id without a dot makes substring throw.
			Class<?> mapper = mapper(id.substring(0, id.lastIndexOf('.')));
			Type type = BaseMapperGenericHolder.get(mapper);
			// If nothing is cached, the mapper's generic arguments are read against
			// PersistenceMapper; the first is the entity, for example Member for MemberMapper.
			if (type == null && mapper != null) {
				Type[] types = Navigator.exploreGenericTypes(mapper, PersistenceMapper.class);
				if (types != null && types.length != 0) {
					// The type is cached only when one was found, so a mapper without one is
					// explored again on each call.
					BaseMapperGenericHolder.put(mapper, type = types[0]);
				}
			}
			// When no type is known, the parameter is left unchanged.
			if (type != null) {
				((Map<String, Object>) parameter).put(PARAM_KEY_GENERICTYPE, type);
			}
		}
		// The statement always runs, with or without the added entry.
		return invoc.proceed();
	}

	/**
	 * The statement's namespace, or null when it names no class (a mapper XML namespace).
	 */
	private Class<?> mapper(String namespace) {
		try {
			// Loads the namespace as a class; an XML-only namespace has no class and gives null.
			return Resources.classForName(namespace);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public Object plugin(Object tar) {
		// Only executors are wrapped, since both signatures name Executor; other MyBatis targets
		// are returned as they are.
		return tar instanceof Executor ? Plugin.wrap(tar, this) : tar;
	}

	// This plugin reads no properties.
	@Override
	public void setProperties(Properties prop) {

	}
}
