/*
 * Finds every .class resource under a package across all classpath roots. Each readable one is
 * parsed into class metadata without loading the class and handed to a BeanMetadataHandler.
 * Readers come from a caching factory, so scanning the same resources again reuses the parsed
 * results.
 */
package com.dorvefen.persistence.common.scan;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

public class BeanScanner {
	
	private ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
	private MetadataReaderFactory factory = new CachingMetadataReaderFactory(resolver);
	
	public void scan(String packageName, BeanMetadataHandler handler){
		foreach(scan(packageName), handler);
	}
	
	public Resource[] scan(String packageName){
		if (packageName != null && !packageName.isEmpty()) {
			String pattern = "classpath*:" + ClassUtils.convertClassNameToResourcePath(packageName)  + "/**/*.class";
			try {
				return resolver.getResources(pattern);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null for an empty name or a failed lookup; foreach treats null as nothing to visit.
		return null;
	}
	
	public void foreach(Resource[] resources, BeanMetadataHandler handler){
		if(resources != null){
			for(Resource resource : resources){
				if(resource.isReadable()){
					try {
						handler.handle(factory.getMetadataReader(resource));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
