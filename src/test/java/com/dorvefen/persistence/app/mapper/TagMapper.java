/*
 * Mapper for Tag rows keyed by Long, with only the generic methods.
 */
package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Tag;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface TagMapper extends PersistenceMapper<Tag, Long> {
}
