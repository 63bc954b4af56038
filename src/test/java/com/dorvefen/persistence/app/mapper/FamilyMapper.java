/*
 * Mapper for Family, a class with no table, keyed by Long.
 */
package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Family;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface FamilyMapper extends PersistenceMapper<Family, Long> {
}
