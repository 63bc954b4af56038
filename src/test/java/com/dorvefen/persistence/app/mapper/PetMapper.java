/*
 * Mapper for Pet rows keyed by Long, with only the generic methods.
 */
package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Pet;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface PetMapper extends PersistenceMapper<Pet, Long> {
}
