/*
 * A Spring-imported registrar driven by the BatisPersistence annotation on the importing class. It
 * scans the given packages into table and column definitions, links them and, if solid is set,
 * fixes them. It then hands the definitions to CrudTemplate.init and registers the paging,
 * generic-type and dictionary beans. The definitions must be complete before init receives them.
 */
package com.dorvefen.persistence.mybatis.registry;

import com.dorvefen.persistence.PersistenceDefault;
import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.common.registry.PersistenceRegister;
import com.dorvefen.persistence.mybatis.definition.TableDefinitionResolver;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.plugin.GenericTypeInterceptor;
import com.dorvefen.persistence.mybatis.plugin.PageInterceptor;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;
import com.dorvefen.persistence.mybatis.type.DictHandler;

public class BatisPersistenceRegister extends PersistenceRegister {

	public static final String BATIS_DATE_FORMAT = "batisDateFormat";

	@Override
	public void registering() {
		BatisPersistence batisPersistence = getAnnotation(BatisPersistence.class);
		Definitions<TableDefinition, ColumnDefinition> definitions = Definitions.getInstance(new TableDefinitionResolver(batisPersistence.underline()))
				.scan(batisPersistence.value()).link(batisPersistence.wild());
		if (batisPersistence.solid()) definitions.solid();
		CrudTemplate.CrudPreceptor preceptor = null;
		try {
			// The base CrudPreceptor type means none is configured, so null is passed on. Any
			// other type is built through its no-argument constructor.
			preceptor = batisPersistence.preceptor().equals(CrudTemplate.CrudPreceptor.class) ? null : batisPersistence.preceptor().newInstance();
			// The dictionary provider is set statically on DictHandler only when a type other than
			// the base one is configured.
			if (!DictProvider.class.equals(batisPersistence.dictProvider())) {
				DictHandler.setDictProvider(batisPersistence.dictProvider().newInstance());
			}
		} catch (InstantiationException | IllegalAccessException e) {
			// A configured preceptor or dictionary provider that cannot be made stops the start.
			throw new IllegalStateException(e);
		}
		CrudTemplate.init(preceptor, definitions, batisPersistence.emptyIndicator());
		// The interceptor is registered by class alone, so no fixed dialect is supplied here.
		register("pageInterceptor", PageInterceptor.class);
		register("genericTypeInterceptor", GenericTypeInterceptor.class);
		register("dictHandler", DictHandler.class);
		PersistenceDefault.notice(batisPersistence);
	}
}
