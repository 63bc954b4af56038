package com.dorvefen.persistence.mybatis.definition.others;

import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;

/**
 * A dictionary column of an entity class, kept by {@link ResultsCache}.
 */
public class DictResulter extends ResultsCache.Resulter {

	public DictResulter(ColumnDefinition column, Class<?> type, DictCategory category) {
		super(hyphenize(column.toKey(), type.getName(), category.value()));
	}
}
