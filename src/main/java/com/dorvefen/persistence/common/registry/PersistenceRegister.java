/*
 * Base for Spring import registrars. When an @Import triggers registerBeanDefinitions, it stores
 * the registry and the importing class's metadata, reads that metadata's annotations field by
 * reflection, then calls the subclass's registering. Subclasses read their enabling annotation
 * with getAnnotation and add synthetic bean definitions through the register overloads. Each
 * overload returns a runtime reference by name, so definitions can point at one another before any
 * bean exists.
 */
package com.dorvefen.persistence.common.registry;

import com.dorvefen.persistence.common.util.helper.ReflectionHelper;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;

public abstract class PersistenceRegister implements ImportBeanDefinitionRegistrar, ResourceLoaderAware {
	protected ResourceLoader resourceLoader;
	protected BeanDefinitionRegistry registry;
	protected AnnotationMetadata metadata;
	protected Annotation[] annotations;
	
	@Override
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}
	
	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
		this.registry = registry;
		this.metadata = importingClassMetadata;
		// Reads a field named annotations from the metadata object through ReflectionHelper, not
		// through the AnnotationMetadata interface; getAnnotation scans this array.
		this.annotations = (Annotation[]) ReflectionHelper.getFieldValue(metadata, "annotations");
		// Runs last, so subclasses see registry, metadata and annotations already set.
		registering();
	}
	
	protected BeanReference tryRegisterDateFormat(String beanName, String dateFormat, String timeZone){
		// With no pattern nothing is registered, and the returned reference expects a bean of this
		// name to be defined elsewhere.
		if(dateFormat == null || dateFormat.isEmpty()){
			return new RuntimeBeanReference(beanName);
		}
		MutablePropertyValues prop = new MutablePropertyValues();
		if(timeZone != null && !timeZone.isEmpty()){
			prop.add("timeZone", TimeZone.getTimeZone(timeZone));
		}
		// For example, the pattern yyyy-MM-dd with zone UTC yields a SimpleDateFormat bean built
		// from that pattern, with its timeZone property set to UTC.
		return register(beanName, SimpleDateFormat.class, args(dateFormat), prop);
	}
	
	protected BeanReference register(String beanName, Class<?> beanClass){
		return register(beanName, beanClass, null, null);
	}

	protected BeanReference register(String beanName, Class<?> beanClass, ConstructorArgumentValues args){
		return register(beanName, beanClass, args, null);
	}
	
	protected BeanReference register(String beanName, Class<?> beanClass, MutablePropertyValues propertyValues){
		return register(beanName, beanClass, null, propertyValues);
	}
	
	protected BeanReference register(String beanName, Class<?> beanClass, ConstructorArgumentValues args, MutablePropertyValues propertyValues){
		// An existing definition with this name wins: the new class, args and properties are
		// dropped, yet a reference is still returned, so a repeated import does not fail.
		if(!registry.containsBeanDefinition(beanName)){
			GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
			beanDefinition.setBeanClass(beanClass);
			// A synthetic definition is marked as not defined by the application itself.
			beanDefinition.setSynthetic(true);
			if (propertyValues != null) {
	            beanDefinition.setPropertyValues(propertyValues);
	        }
			if(args != null){
				beanDefinition.setConstructorArgumentValues(args);
			}
			registry.registerBeanDefinition(beanName, beanDefinition);
		}
        return new RuntimeBeanReference(beanName);
	}
	
	protected <T extends Annotation> T getAnnotation(Class<T> clz){
		if(annotations != null){
			for(Annotation annotation : annotations){
				// Matches by assignability, so asking for Annotation.class returns the first
				// annotation. The first match in array order wins, and null comes back when the
				// array is null or nothing matches.
				if(clz.isAssignableFrom(annotation.annotationType())){
					return (T) annotation;
				}
			}
		}
		return null;
	}
	
	protected ConstructorArgumentValues args(Object... values){
		ConstructorArgumentValues args = new ConstructorArgumentValues();
		for(Object value : values){
			// Each value becomes a generic argument with no index, so Spring matches the values to
			// constructor parameters by type.
			args.addGenericArgumentValue(value);
		}
		return args;
	}
	//require implement
	public abstract void registering();
}
