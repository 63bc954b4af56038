/*
 * Builds condition lists for the CRUD template methods. Each Clause pairs a column name or
 * ColumnDefinition with a Decora and its values, and Clauses chains them through and. resolve
 * binds each clause, and each Clause nested as a value, to a column definition. Dotted names are
 * looked up across all definitions, other names in the current table, and a plain name carrier is
 * the fallback. explain renders a clause by transforming each value, rendering nested clauses
 * recursively, and passing the results to the decorator's full.
 */
package com.dorvefen.persistence.mybatis.template;

import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.util.ClauseResolver;
import com.dorvefen.persistence.mybatis.util.Decora;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Mybatis方法条件集合
 *
 */
public class Clauses {

	private List<Clause> clauses = new ArrayList<>();
	/**
	 * Once set, resolve does nothing more, so clauses added after the first resolve receive no
	 * carrier from it.
	 */
	private boolean resolved = false;

	private Clauses() {
	}

	public static Clauses nothing() {
		return new Clauses();
	}

	public static Clauses of(ColumnDefinition column, Decora decorator, Object... values) {
		return new Clauses().and(column, decorator, values);
	}

	public static Clauses of(String column, Decora decorator, Object... values) {
		return new Clauses().and(column, decorator, values);
	}

	public static Clauses of(Decora decorator, Clause... values) {
		return new Clauses().and(decorator, values);
	}

	public static Clause solo(String column, Decora decorator, Object... values) {
		return new Clause(column, decorator, values);
	}

	public Clauses and(ColumnDefinition column, Decora decorator, Object... values) {
		clauses.add(new Clause(column, decorator, values));
		return this;
	}

	public Clauses and(String column, Decora decorator, Object... values) {
		clauses.add(new Clause(column, decorator, values));
		return this;
	}

	public Clauses and(Decora decorator, Clause... values) {
		// The cast spreads the clauses as separate values rather than as one array value. Their
		// column is the marker name taken from FLAG_FORCE_EXPLAIN.
		this.and(Clause.FLAG_FORCE_EXPLAIN.getName(), decorator, (Object[]) values);
		return this;
	}

	public List<Clause> list() {
		// Returns the live list, so changes made through it alter this instance.
		return clauses;
	}

	public Clause[] array() {
		return clauses.toArray(new Clause[clauses.size()]);
	}

	/**
	 * 确定Clause关联具体Column
	 *
	 * @param tdefi       {@link com.dorvefen.persistence.mybatis.definition.bean.TableDefinition}
	 * @param definitions 库表集合
	 * @see {@link Clause#setCarrier(ColumnDefinition)}
	 */
	public Clauses resolve(TableDefinition tdefi, Definitions<TableDefinition, ColumnDefinition> definitions) {
		if (!resolved) {
			for (Clause clause : clauses) {
				// A name the table does not know yields null, and setCarrier then falls back to a
				// plain name carrier.
				clause.setCarrier(tdefi.pickField(clause.column));
				for (Object value : clause.values) {
					if (value instanceof Clause) {
						Clause valClause = (Clause) value;
						int p = valClause.column.indexOf(".");
						// A dot at index 1 or later, as in "user.name" (p = 4), means a lookup
						// across all definitions. No dot, or a leading dot, uses the current
						// table.
						if (p >= 1) {
							valClause.setCarrier(definitions.pickField(valClause.column, p));
						} else valClause.setCarrier(tdefi.pickField(valClause.column));
					}
				}
			}
			resolved = true;
		}
		return this;
	}

	public static class Clause {

		/**
		 * A marker column whose resolver always returns the same comment text as its name.
		 */
		public static final ColumnDefinition FLAG_FORCE_EXPLAIN = new ColumnDefinition(null, null,
				new FieldDefinition.FieldResolver<Column>() {
					@Override
					public String resolveName(Column field, Field ref) {
						return "/* FORCE_EXPLAIN */";
					}
				});

		private String column;
		private Decora.NameCarrier carrier;
		private Decora decorator;
		private List<Object> values = new ArrayList<>();

		public Clause(String column, Decora decorator, Object... values) {
			this.column = column;
			this.decorator = decorator;
			// Null or empty values leave the list empty.
			if (values != null && values.length >= 1)
				Collections.addAll(this.values, values);
		}

		public Clause(ColumnDefinition column, Decora decorator, Object... values) {
			this.column = column.getName();
			this.carrier = column;
			this.decorator = decorator;
			if (values != null && values.length >= 1)
				Collections.addAll(this.values, values);
		}

		public Clause addValue(Object value) {
			if (values == null) values = new ArrayList<>();
			// A value is kept only when there is a decorator and its limit, if any, is not yet
			// reached. With limit 2 and two values held, a third is dropped; with no decorator,
			// every value is dropped.
			if (decorator != null &&
					(decorator.getLimit() == null
							|| values.size() < decorator.getLimit()))
				values.add(value);
			return this;
		}

		public boolean hasValue() {
			return values != null && values.size() != 0;
		}

		public List<Object> values() {
			return values;
		}

		/**
		 * @see {@link #explain(Decora, Map, String)}
		 */
		public String explain(Map<String, Object> params) {
			return this.explain(null, params, null);
		}

		/**
		 * 条件解析
		 */
		public String explain(Decora backup, Map<String, Object> params, String suffix) {
			// With neither its own decorator nor a backup, the clause renders as null.
			if (decorator == null && backup == null) return null;
			Object[] vals = new Object[values.size()];
			for (int i = 0; i < values.size(); i++)
				vals[i] = transform(values.get(i), backup, params, String.valueOf(i));
			// The clause's own decorator takes precedence over the backup.
			return (decorator == null ? backup : decorator).full(params, carrier, suffix, vals);
		}

		public String getColumn() {
			return column;
		}

		public Decora getDecorator() {
			return decorator;
		}

		public Clause setCarrier(ColumnDefinition cdefi) {
			if (cdefi != null) {
				this.carrier = cdefi;
			} else this.carrier = new Decora.SimpleNameCarrier(column);
			return this;
		}

		/**
		 * 值转换
		 */
		public Object transform(Object val, Decora backup, Map<String, Object> params, String suffix) {
			// Null and plain values go straight to ClauseResolver.transform, as does a nested
			// clause that has no carrier.
			if (val != null && val instanceof Clause) {
				Clause clause = (Clause) val;
				if (clause.carrier instanceof ColumnDefinition) {
					// A nested clause bound to a column definition is rendered and then passed
					// with that column to ClauseResolver.solve.
					return ClauseResolver.solve((ColumnDefinition) clause.carrier,
							clause.explain(backup, params, suffix));
				} else if (clause.carrier instanceof Decora.SimpleNameCarrier) {
					// A nested clause with a plain name carrier yields its name followed by the
					// BLANK decorator's simple form of its rendered text.
					return clause.carrier.getCarriedName() + Decora.BLANK.simple(clause.explain(backup, params, suffix));
				}
			}
			return ClauseResolver.transform(val);
		}

	}
}
