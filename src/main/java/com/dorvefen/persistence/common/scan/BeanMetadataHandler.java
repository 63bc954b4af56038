/*
 * Callback given the class metadata of each class BeanScanner visits.
 */
package com.dorvefen.persistence.common.scan;

import org.springframework.core.type.classreading.MetadataReader;

public interface BeanMetadataHandler {

	public void handle(MetadataReader reader);

}
