/*
 * Gathers result columns for a SELECT: column definitions grouped by their owning table in
 * insertion order, plus raw reference strings. resolve turns each string naming a known table (no
 * dot) or field (with a dot) into definitions and removes it from the strings. Leftover strings
 * come back from unsolved() for verbatim use. Resolution happens once per instance.
 */
package com.dorvefen.persistence.mybatis.template;

import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 查询结果返回字段束定义
 *
 */
public class Projections {
	public static String STAR = "*";
	public static String COUNT = " COUNT(1) ";

	/**
	 * Keys keep insertion order; isMulti and exclude work from this key set.
	 */
	private MultiValueMap<TableDefinition, ColumnDefinition> defis = new LinkedMultiValueMap<>();
	private List<String> references = new ArrayList<>();

	private boolean resolved = false;

	private Projections() {}

	public static Projections nothing() {
		return new Projections();
	}

	public static Projections of(String... references) {
		return new Projections().and(references);
	}

	public static Projections of(TableDefinition tdefi) {
		return new Projections().and(tdefi);
	}

	public static Projections of(ColumnDefinition cdefi) {
		return new Projections().and(cdefi);
	}

	public Projections and(String... references) {
		if(references != null) {
			Collections.addAll(this.references, references);
		}
		return this;
	}

	public Projections and(ColumnDefinition cdefi) {
		if(cdefi != null) {
			// Appends the column under its owning table, so a column added twice appears twice.
			defis.add(cdefi.getEntity(), cdefi);
		}
		return this;
	}
	public Projections and(ColumnDefinition... cdefis) {
		if(cdefis != null) {
			for(ColumnDefinition cdefi : cdefis) {
				and(cdefi);
			}
		}
		return this;
	}

	public Projections and(TableDefinition tdefi) {
		if(tdefi != null) {
			// put replaces any columns already added for that table; adding one column and then
			// its table leaves just the table's full list.
			defis.put(tdefi, tdefi.getAll());
		}
		return this;
	}

	public Projections and(TableDefinition... tdefis) {
		if(tdefis != null) {
			for(TableDefinition tdefi : tdefis) {
				and(tdefi);
			}
		}
		return this;
	}

	public Projections resolve(Definitions<TableDefinition, ColumnDefinition> definitions) {
		if(!resolved) {

			// Removing through the iterator keeps the loop from throwing
			// ConcurrentModificationException while resolved strings are dropped.
			for(Iterator<String> iter = references.iterator(); iter.hasNext();) {
				String reference = iter.next();
				int dot = reference.indexOf(".");

				if(dot <= -1) {

					/*
					 * 不为字段则必为表
					 */
					TableDefinition entity = definitions.pickEntity(reference);
					if(entity != null) {
						and(entity);
						iter.remove();
					}
				}else {

					ColumnDefinition field = definitions.pickField(reference);
					if(field != null) {
						and(field);
						iter.remove();
					}
				}
			}

			resolved = true;
		}

		return this;
	}

	public ColumnDefinition[] cdefis(){
		List<ColumnDefinition> all = new ArrayList<>();
		for(List<ColumnDefinition> list : defis.values()) {
			all.addAll(list);
		}
		return all.toArray(new ColumnDefinition[all.size()]);
	}

	public String[] unsolved() {
		return references.toArray(new String[references.size()]);
	}

	public boolean isMulti() {
		// True once columns from two or more tables are present.
		return defis.keySet().size() >= 2;
	}

	public Set<TableDefinition> exclude(TableDefinition... tdefis){
		return exclude(Arrays.asList(tdefis));
	}
	/**
	 * Returns the projected tables absent from the argument, in insertion order. A null or empty
	 * argument yields null, not the full set; calling the varargs form with no arguments takes
	 * this path.
	 */
	public Set<TableDefinition> exclude(Collection<TableDefinition> tdefis){
		if(tdefis != null && !tdefis.isEmpty()) {
			Set<TableDefinition> ret = new LinkedHashSet<>();
			for(TableDefinition tdefi : defis.keySet()) {
				if(!tdefis.contains(tdefi)) {
					ret.add(tdefi);
				}
			}
			return ret;
		}
		return null;
	}
}
