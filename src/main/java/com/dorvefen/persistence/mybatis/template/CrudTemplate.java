/*
 * Builds SQL text with MyBatis's SQL builder for insert, select by id, update, delete, soft delete
 * and join queries, using table definitions held in static state that init sets once. Each builder
 * method reads its inputs from the parameter map under the PARAM keys. It finds the table
 * definition from the entity in PARAM.T or from a class stored in the map. It then lets the
 * optional CrudPreceptor replace the entity, id or clues, and hands column, value and condition
 * rendering to CrudHelper. query and freeQuery store resolved JoinClues and Projections back into
 * the map before reservedQuery assembles SELECT, FROM, LEFT OUTER JOIN and WHERE parts. The map is
 * therefore both input and output: PARAM.T, PARAM.CLUES and PARAM.PROJECTIONS can be overwritten,
 * and Page order columns are rewritten in place.
 */
package com.dorvefen.persistence.mybatis.template;

import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.util.helper.ArrayHelper;
import com.dorvefen.persistence.mybatis.bean.Order;
import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.mybatis.bean.SoftDeletable;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.template.exceptions.EntityNotDeletableException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableIdNotDefinedException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableNotDefinedException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableNotLinkedException;
import com.dorvefen.persistence.mybatis.util.ClauseResolver;
import com.dorvefen.persistence.mybatis.util.CrudHelper;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.jdbc.SQL;

/**
 *
 * CrudTemplate.
 */
public class CrudTemplate {

	/**
	 * Guards init so only its first call takes effect; later calls with other definitions or
	 * indicators are ignored without error.
	 */
	private static boolean inited = false;

	/**
	 * Shared by every instance and by the static PARAM.adjustOrderColumns; it stays null until
	 * init runs, so every builder method that reads it needs init first.
	 */
	private static Definitions<TableDefinition, ColumnDefinition> definitions;
	/**
	 * May stay null, in which case precept hands every input back unchanged.
	 */
	private static CrudPreceptor preceptor;

	public static Definitions<TableDefinition, ColumnDefinition> definitions(){
		return definitions;
	}
	/**
	 * @param crudPreceptor
	 * @param tableDefinitions
	 * @param emptyIndicator	Entity中id属性的删除状态值
	 * 注意：1、必须在CrudTemplate所有使用者之前调用一次此方法；2、不作其它用途
	 */
	public static void init(CrudPreceptor crudPreceptor, Definitions<TableDefinition, ColumnDefinition> tableDefinitions, String emptyIndicator) {
		if(!inited) {
			CrudTemplate.preceptor = crudPreceptor;
			CrudTemplate.definitions = tableDefinitions;

			ClauseResolver.setEmptyIndicator(emptyIndicator);
			ClauseResolver.solid();

			CrudTemplate.defaultId = emptyIndicator;
			// Writes into element 0 of the shared array rather than creating a new one, so delete
			// and softDelete fall back to the same indicator that retrieve gets through defaultId.
			CrudTemplate.defaultIdArray[0] = emptyIndicator;
			inited = true;
		}
	}

	/**
	 * 拦截器
	 */
	public static interface CrudPreceptor {
		/**
		 * Receives the operation type, the table definition (null for FREEQUERY), the entity, id
		 * or clues, and the whole parameter map; returning null keeps the original value.
		 */
		public <T> T handle(Type cudType, TableDefinition tdefi, T either, Map<String, Object> parameter);
	}

	/**
	 * Returns the preceptor's result when it is non-null, otherwise either; with no preceptor
	 * installed, an id array {"7"} passes through unchanged.
	 */
	public static <T> T precept(Type type, TableDefinition defi, T either, Map<String, Object> params) {
		T t = null;
		if(preceptor != null) {
			t = preceptor.handle(type, defi, either, params);
		}
		return t != null? t : either;
	}

	/**
	 * 表示CrudTemplate的种类，一般CrudPreceptor导航
	 */
	public static enum Type {
		C, R, U, D, SOFTD, QUERY, FREEQUERY
	}

	public static String defaultId = "-";		//默认的空状态值
	public static String[] defaultIdArray = new String[] {"-"};		//默认的空状态值

	/**
	 * PARAM.T is required. The definition is chosen from T's runtime class, and the preceptor runs
	 * before columns and values are read, so an entity it returns is what gets inserted. INSERT
	 * and DELETE use defi.getName(), while SELECT and UPDATE use toSqlReference().
	 */
	public String create(Map<String, Object> params) {
		Object t = PARAM.get(params, PARAM.T);
		if (t == null) {
			throw new IllegalArgumentException(MessageFormat.format("Param[{0}] is required!", PARAM.T));
		}

		TableDefinition defi = strictGetTableDefinition(params);

		/**
		 * 执行拦截器
		 */
		t = precept(Type.C, defi, t, params);

		return new SQL()
			.INSERT_INTO(defi.getName())
			.INTO_COLUMNS(CrudHelper.columns(defi, t))
			.INTO_VALUES(CrudHelper.values(defi, t, params))
			.toString();
	}

	public String retrieve(Map<String, Object> params) {
		//默认的空状态值
		Object id = PARAM.get(params, PARAM.ID);
		// A missing id becomes defaultId so the WHERE clause always receives a value.
		id = id == null? defaultId : id;

		TableDefinition defi = strictGetTableDefinition(params);

		/**
		 * 执行拦截器
		 */
		id = precept(Type.R, defi, id, params);

		/**
		 *解析计算orderby等字段
		 */
		PARAM.adjustOrderColumns(params);

		// Order columns in the page were rewritten to SQL references just before this, so the
		// ordering the caller applies uses resolved names.
		return new SQL()
			.SELECT(CrudHelper.select(defi))
			.FROM(defi.toSqlReference())
			.WHERE(CrudHelper.identify(defi, id, true, params))
			.toString();
	}

	public String update(Map<String, Object> params) {
		Object t = PARAM.get(params, PARAM.T);

		if (t == null) {
			throw new IllegalArgumentException(MessageFormat.format("Param[{0}] is required!", PARAM.T));
		}

		TableDefinition defi = strictGetTableDefinition(params);

		/**
		 * 执行拦截器
		 */
		t = precept(Type.U, defi, t, params);

		Object id = PARAM.get(params, PARAM.ID);
		// When PARAM.ID is absent or an empty array, the entity itself is passed to identify. A
		// present ID must be an array, because Array.getLength throws IllegalArgumentException for
		// any other object.
		id = id == null || Array.getLength(id) == 0 ? t : id;

		return new SQL()
			.UPDATE(defi.toSqlReference())
			.SET(CrudHelper.sets(defi, t, params))
			.WHERE(CrudHelper.identify(defi, id, true, params))
			.toString();
	}
	public String delete(Map<String, Object> params) {
		//默认的空状态值
		Object id = PARAM.get(params, PARAM.ID);
		// A missing or empty id array becomes defaultIdArray, a one-element array holding the
		// empty indicator; a non-array id makes Array.getLength throw.
		id = id == null || Array.getLength(id) <= 0 ? defaultIdArray : id;

		TableDefinition defi = strictGetTableDefinition(params);

		/**
		 * 执行拦截器
		 */
		id = precept(Type.D, defi, id, params);

		return new SQL()
			.DELETE_FROM(defi.getName())
			.WHERE(CrudHelper.identify(defi, id, false, params))
			.toString();
	}

	public String softDelete(Map<String, Object> params) {
		//默认的空状态值
		Object id = PARAM.get(params, PARAM.ID);
		id = id == null || Array.getLength(id) <= 0 ? defaultIdArray : id;

		TableDefinition defi = strictGetTableDefinition(params);

		// Only entity classes implementing SoftDeletable qualify. A fresh instance marked by
		// delete() supplies the SET values and replaces PARAM.T in the map. The definition was
		// already chosen from the caller's original T, so the swap does not change the target
		// table.
		if(SoftDeletable.class.isAssignableFrom(defi.getRef())) {
			SoftDeletable deletable = (SoftDeletable) defi.newInstance();
			deletable.delete();

			/**
			 * 执行拦截器
			 */
			deletable = precept(Type.SOFTD, defi, deletable, params);
			params.put(PARAM.T, deletable);

			return new SQL()
							.UPDATE(defi.toSqlReference())
							.SET(CrudHelper.sets(defi, deletable, params))
							.WHERE(CrudHelper.identify(defi, id, true, params))
							.toString();
		}
		// Reached for any entity class that does not implement SoftDeletable.
		throw new EntityNotDeletableException(defi.getRef());
	}

	public String query(Map<String, Object> params) {
		// Any PROJECTIONS the caller supplied are overwritten below with all columns of this
		// table.
		TableDefinition defi = strictGetTableDefinition(params);

		/**
		 * 执行拦截器
		 */
		Object t = precept(Type.QUERY, defi, PARAM.get(params, PARAM.T), params);

		/**
		 * 返回本表全部字段
		 */
		params.put(PARAM.PROJECTIONS, Projections.of(defi));

		/**
		 * 将本表加入join线索
		 */
		JoinClues clues = (JoinClues) PARAM.get(params, PARAM.CLUES);
		// Missing clues start empty. This table is then appended as an inner clue, identified by
		// the precepted entity or else by its class, with its clauses resolved against this
		// definition.
		clues = clues == null? JoinClues.nothing() : clues;

		Clauses clauses = (Clauses) PARAM.get(params, PARAM.CLAUSES);
		params.put(PARAM.CLUES,
				clues.and(t == null? defi.getRef() : t, clauses == null? null : clauses.resolve(defi, definitions))
				);

		return reservedQuery(params);
	}

	public String freeQuery(Map<String, Object> params) {
		// No table definition is looked up here, so the caller must supply PROJECTIONS and CLUES.
		// Null clues reach reservedQuery as null, and are rejected, unless the preceptor returns
		// clues.
		JoinClues clues = (JoinClues) PARAM.get(params, PARAM.CLUES);

		params.put(PARAM.CLUES,
				/**
				 * 执行拦截器
				 */
				precept(Type.FREEQUERY, null, clues == null? null : clues.resolve(definitions), params)
				);

		return reservedQuery(params);
	}

	private String reservedQuery(Map<String, Object> params) {
		Projections projections = (Projections) PARAM.get(params, PARAM.PROJECTIONS);
		JoinClues clues = (JoinClues) PARAM.get(params, PARAM.CLUES);

		if(projections == null || clues == null) {
			throw new IllegalArgumentException(MessageFormat.format("Both Param[{0}] and Param[{1}] are required!", PARAM.PROJECTIONS, PARAM.CLUES));
		}

		//根据定义，inner内部的参与join的表一定要根据linkages信息均成功连上
		List<Linkage<ColumnDefinition>> links = definitions.detect(clues.resolve(definitions).inner());
		// n inner tables need at least n-1 linkages to be connected; for example, 3 inner tables
		// need 2. Fewer, or no linkages at all, throws with the names of the tables left unlinked.
		if(links == null || links.size() < clues.inner().length - 1) {
			throw new TableNotLinkedException(unlinked(links, clues.inner()));
		}

		//存在只为了select而不参与join的，outer就属于此范畴
		TableDefinition[] both = ArrayHelper.concat(clues.inner(), clues.outer());

		// Tables that supply projected columns but are neither inner nor outer; exclude returns
		// null when both is empty.
		Set<TableDefinition> unwhered = projections.resolve(definitions).exclude(both);

		// FROM lists only inner tables; their linkage conditions are added as WHERE conditions
		// from links near the end. Reference strings that projections could not resolve are
		// selected verbatim.
		SQL sql = new SQL()
						.SELECT(CrudHelper.select(projections.isMulti(), projections.cdefis()))
						.SELECT(projections.unsolved())
						.FROM(CrudHelper.from(clues.inner()))
						;

		if((unwhered != null && unwhered.size() > 0) || !clues.outerlist().isEmpty()) {
			// Linkages are detected over the unconditioned tables together with the inner and
			// outer ones, so each left join can find a path to an inner table.
			List<Linkage<ColumnDefinition>> outerlinks = definitions.detect(ArrayHelper.concat(unwhered.toArray(new TableDefinition[unwhered.size()]), both));

			/**
			 * 第一部分处理：仅作为projection返回而不参与join，不带有condition
			 */
			if(unwhered != null && unwhered.size() > 0) {
				sql.LEFT_OUTER_JOIN(CrudHelper.leftJoins(unwhered, outerlinks, clues.inner()));
			}

			/**
			 * 第二部分处理：仅作为projection返回而不参与join，且带有condition
			 */
			if(!clues.outerlist().isEmpty()) {
				sql.LEFT_OUTER_JOIN(CrudHelper.leftJoins(clues.outerlist(), outerlinks, clues.inner(), params));
			}
		}


		// The first WHERE comes from inner-table linkages, the second from each inner clue's
		// clauses filled from params.
		sql.WHERE(CrudHelper.wheres(links))
			.WHERE(CrudHelper.wheres(clues.innerlist(), params));

		/**
		 * 解析计算orderby等字段
		 */
		PARAM.adjustOrderColumns(params);

		return sql.toString();
	}

	/**
	 * Collects names of tables that no linkage matches through Linkage.Equalizer; returns an empty
	 * list when links is null.
	 */
	private List<String> unlinked(List<Linkage<ColumnDefinition>> links, TableDefinition[] tdefis){
		List<String> unlinked = new ArrayList<>();
		if(links != null) {
			for(int i=0; i<tdefis.length; i++) {
				if(!links.contains(new Linkage.Equalizer(tdefis[i]))) {
					unlinked.add(tdefis[i].getName());
				}
			}
		}
		return unlinked;
	}

	/**
	 * The class comes from T's runtime class, or else from the map key "PARAM_KEY_GENERICTYPE".
	 * Throws when no definition exists for it or the definition has no id column.
	 */
	private TableDefinition strictGetTableDefinition(Map<String, Object> params) {
		Object t = PARAM.get(params, PARAM.T);
		Class type = (t == null? (Class) PARAM.get(params, "PARAM_KEY_GENERICTYPE") : t.getClass());
		TableDefinition defi = definitions.get(type);
		if (defi == null) {
			throw new TableNotDefinedException(type);
		}
		if(defi.getId() == null) {
			throw new TableIdNotDefinedException(type);
		}
		return defi;
	}


	public static class PARAM {
		public static final String T = "$t";
		public static final String ID = "$id";
		public static final String CLAUSES = "$clauses";
		public static final String CLUES = "$clues";
		public static final String PROJECTIONS = "$projections";
		public static final String PAGE = "$page";

		/**
		 * Returns null alike for a null map, a missing key or a key mapped to null.
		 */
		public static Object get(Map<String, Object> parameters, String paramKey) {
			if (parameters != null && parameters.containsKey(paramKey)) {
				return parameters.get(paramKey);
			}
			return null;
		}
		/**
		 * PARAM.PAGE wins over the plain "page" key. Each order column matching a known field is
		 * replaced with its SQL reference, while unmatched columns are left as given; the Order
		 * objects are changed in place.
		 */
		public static void adjustOrderColumns(Map<String, Object> parameters) {
			Page page = (Page) get(parameters, PARAM.PAGE);
			if(page == null) {
				page = (Page) get(parameters, "page");
			}

			if(page != null) {
				for(Order order : page.getOrderList()) {
					String column = order.getColumn();
					if(column != null) {
						ColumnDefinition cdefi = definitions.pickField(column);
						if(cdefi != null) {
							order.setColumn(cdefi.toSqlReference());
						}
					}
				}
			}
		}
	}
}
