/*
 * Collects tables to join, each as a JoinClue with optional Clauses, and files them into inner or
 * outer lists by join type. resolve later turns both lists into TableDefinition arrays and
 * resolves each clue's clauses against its table. inner() and outer() return null until resolve
 * runs. It runs only once, so clues added afterwards never reach the arrays.
 */
package com.dorvefen.persistence.mybatis.template;

import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Join关联线索
 *
 */
public class JoinClues {
	/**
	 * Insertion order is kept, so index i of inner() matches element i of innerlist after
	 * resolution.
	 */
	private List<JoinClue> innerlist = new ArrayList<>();
	private List<JoinClue> outerlist = new ArrayList<>();

	private TableDefinition[] inner;
	private TableDefinition[] outer;

	private boolean resolved = false;

	private JoinClues() {}

	public static JoinClues nothing() {
		return new JoinClues();
	}

	public static JoinClues of(Object table, Clauses clauses) {
		return new JoinClues().and(table, clauses);
	}

	public static JoinClues of(Object table, Clauses clauses, JoinType joinType) {
		return new JoinClues().and(table, clauses, joinType);
	}

	public JoinClues and(Object table, Clauses clauses, JoinType joinType) {
		add(new JoinClue(table, clauses, joinType));
		return this;
	}

	public JoinClues and(Object table, Clauses clauses) {
		add(new JoinClue(table, clauses));
		return this;
	}

	/**
	 * Only OUTER goes to outerlist; INNER and a null joinType both land in innerlist.
	 */
	private void add(JoinClue joinClue) {
		if(joinClue != null) {
			(JoinType.OUTER.equals(joinClue.joinType)? outerlist : innerlist).add(joinClue);
		}
	}

	public List<JoinClue> innerlist(){
		return innerlist;
	}
	public List<JoinClue> outerlist(){
		return outerlist;
	}
	public TableDefinition[] inner(){
		return inner;
	}
	public TableDefinition[] outer(){
		return outer;
	}

	public JoinClues resolve(Definitions<TableDefinition, ColumnDefinition> definitions) {
		if(!resolved) {
			this.inner = resolve(innerlist, definitions);
			this.outer = resolve(outerlist, definitions);
			resolved = true;
		}
		return this;
	}

	private TableDefinition[] resolve(List<JoinClue> clues, Definitions<TableDefinition, ColumnDefinition> definitions) {
		TableDefinition[] tdefis = new TableDefinition[clues.size()];
		for(int i=0; i<clues.size(); i++) {
			JoinClue clue = clues.get(i);

			// A Class clue is looked up by that class, a String by entity name, and any other
			// object by its runtime class. The result is stored on the clue too and can be null
			// when nothing is defined.
			tdefis[i] = clue.tdefi =
					clue.t == null?
							definitions.get(clue.clz)
							: String.class.equals(clue.t.getClass())?
									definitions.pickEntity((String) clue.t)
									: definitions.get(clue.t.getClass())
							;
			if(clue.clauses != null) {
				clue.clauses.resolve(clue.tdefi, definitions);
			}
		}
		return tdefis;
	}

	public static enum JoinType {
		INNER, OUTER
	}

	@Getter
	@Setter
	public class JoinClue {
		private Object t;	// Typically instance of Entity or name of table
		private Class clz;
		private TableDefinition tdefi;
		private Clauses clauses;
		private JoinType joinType;

		public JoinClue(Object table, Clauses clauses, JoinType joinType) {
			// A Class goes into clz and anything else, including null, into t; a null table leaves
			// both null.
			if(table != null && table instanceof Class) {
				this.clz = (Class) table;
			}else {
				this.t = table;
			}
			this.clauses = clauses;
			this.joinType = joinType;
		}

		public JoinClue(Object table, Clauses clauses) {
			this(table, clauses, JoinType.INNER);
		}

		public Clauses.Clause[] getClauses(){
			// Builds a new array from the clause list on every call, and returns null when no
			// clauses were given.
			return clauses != null? clauses.list().toArray(new Clauses.Clause[0]) : null;
		}

		public Class getClz() {
			return clz;
		}
	}
}
