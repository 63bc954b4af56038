package com.dorvefen.persistence.mybatis.definition.others;

/**
 * A polymer field of a class without a table, kept by {@link ResultsCache}.
 */
public class PolymerResulter extends ResultsCache.Resulter {

	public PolymerResulter(String subject, String polymer, Class<?> type, String aliasPrefix) {
		super(hyphenize(subject, polymer, type.getName(), aliasPrefix));
	}
}
