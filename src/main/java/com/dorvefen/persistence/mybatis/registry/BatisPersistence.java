/*
 * A runtime type annotation whose Import of BatisPersistenceRegister makes Spring run that
 * registrar, which reads these attributes. The preceptor and dictProvider defaults are the base
 * types themselves, which the registrar treats as not configured.
 */
package com.dorvefen.persistence.mybatis.registry;

import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(value = BatisPersistenceRegister.class)
public @interface BatisPersistence {

	/**
	 * Has no default, so the packages to scan must always be given.
	 */
	String[] value(); //根包名

	/**
	 * 更新和插入时无数值标识符
	 */
	String emptyIndicator() default "-";

	/**
	 * crud模版前置处理回调
	 */
	Class<? extends CrudTemplate.CrudPreceptor> preceptor() default CrudTemplate.CrudPreceptor.class;

	boolean underline() default false;  //开启驼峰和下划线互转

	boolean solid() default true;  //表字段与实体字段映射关系确定

	boolean wild() default true; //左右通配符边缘标识

	/**
	 * 枚举字典值
	 */
	Class<? extends DictProvider> dictProvider() default DictProvider.class;
}
