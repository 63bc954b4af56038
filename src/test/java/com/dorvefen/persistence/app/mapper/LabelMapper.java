/*
 * Mapper for Label rows keyed by Long, with only the generic methods.
 */
package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Label;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface LabelMapper extends PersistenceMapper<Label, Long> {
}
