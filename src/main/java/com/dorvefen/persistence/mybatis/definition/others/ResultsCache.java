/*
 * A static per-class registry of MyBatis result metadata, keyed by the class's fully qualified
 * name. It holds one Results and one ResultMap annotation per class, plus ordered lists of polymer
 * and dict resulters. The put overloads record entries and the get methods read them back. A null
 * class or value is ignored on put, and a null class reads as null. All maps are shared static
 * state.
 */
package com.dorvefen.persistence.mybatis.definition.others;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Results注解缓存
 *
 */
public class ResultsCache {

	/**
	 * Keyed by Class.getName(), so a second put for the same class replaces the earlier Results.
	 */
	private static Map<String, Results> results = new HashMap<>();
	private static Map<String, ResultMap> resultMaps = new HashMap<>();
	/**
	 * Multi-value maps: each put appends rather than replaces, so duplicates are kept in insertion
	 * order.
	 */
	private static MultiValueMap<String, PolymerResulter> polymers = new LinkedMultiValueMap<>();
	private static MultiValueMap<String, DictResulter> dicts = new LinkedMultiValueMap<>();

	public static final void put(Class clz, Results results) {
		if (clz != null && results != null) ResultsCache.results.put(clz.getName(), results);
	}

	public static final void put(Class clz, ResultMap resultMap) {
		if (clz != null && resultMap != null) resultMaps.put(clz.getName(), resultMap);
	}

	public static final void put(Class clz, PolymerResulter polymer) {
		if (clz != null && polymer != null) polymers.add(clz.getName(), polymer);
	}

	public static final void put(Class clz, DictResulter dict) {
		if (clz != null && dict != null) dicts.add(clz.getName(), dict);
	}

	public static final Results getResults(Class clz) {
		return clz != null ? results.get(clz.getName()) : null;
	}

	public static final ResultMap getResultMap(Class clz) {
		return clz != null ? resultMaps.get(clz.getName()) : null;
	}

	public static final List<PolymerResulter> getPolymers(Class clz) {
		// Returns null, not an empty list, when nothing was registered for the class.
		return clz != null ? polymers.get(clz.getName()) : null;
	}

	public static final List<DictResulter> getDicts(Class clz) {
		return clz != null ? dicts.get(clz.getName()) : null;
	}

	/**
	 * Base for resulters; the id given at construction is also what toString returns.
	 */
	public static abstract class Resulter {

		protected String id;

		protected Resulter(String id) {
			this.id = id;
		}

		public String toString() {
			return id;
		}

		/**
		 * Turns dots into hyphens in each argument and joins them with '-'; for ("a.b", "c") the
		 * builder holds "-a-b-c" and the result is "a-b-c". A null element is appended as "null".
		 */
		public static String hyphenize(String... raws) {
			StringBuilder hyphenized = new StringBuilder();
			if (raws != null) {
				for (String raw : raws)
					hyphenized.append('-').append(raw != null ? raw.replace('.', '-') : null);
			}
			// substring(1) drops the leading hyphen. With null or no arguments the builder is
			// empty and substring(1) throws StringIndexOutOfBoundsException.
			return hyphenized.substring(1);
		}
	}
}
