/*
 * Builds the string arrays callers join into SELECT lists, FROM tables, join lines, WHERE
 * conditions, SET assignments and INSERT column and value lists, from table and column
 * definitions, entity objects, query clauses and table linkages. Most builders go through ergodic,
 * which reads each column's field from the entity by reflection, hands it to a ClauseResolver
 * constant and keeps only non-null fragments. The join builders pick, for each extra table, one
 * linkage that ties it to a core table or to another extra table. Several builders return the
 * shared empty array NONE for a null input.
 */
package com.dorvefen.persistence.mybatis.util;

import com.dorvefen.persistence.common.definition.bean.Fieldable;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.util.helper.ArrayHelper;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.template.Clauses;
import com.dorvefen.persistence.mybatis.template.JoinClues;
import com.dorvefen.persistence.mybatis.template.Projections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 增删改查的一些简单助手类
 *
 */
public class CrudHelper {
    /**
     * 构造器私有，工具类使用
     */
    private CrudHelper() {
    }

    /**
     * Shared zero-length result returned instead of null for null inputs.
     */
    public static String[] NONE = new String[0];
    /**
     * 遍历列表，根据每列、每个实体项值和他们对应的条件生成表达
     * @param columns 列出列
     * @param t 实体对象（数组）
     * @param resolver 引用解析器
     * @param params 参数
     * @param clauses 条件
     * @return 字段表达数组
     */
    public static String[] ergodic(List<ColumnDefinition> columns, Object t, ClauseResolver resolver, Map<String, Object> params, Clauses.Clause[] clauses) {
        List<String> ret = new ArrayList<>(columns == null ? 0 : columns.size());
        if (columns != null && !columns.isEmpty()) {
            for (int i = 0; i < columns.size(); i++) {
                ColumnDefinition column = columns.get(i);
                Object value = null;
                // With a null entity every value stays null, which AS and AS_MULTI ignore and the
                // other resolvers treat as absent, so only matching clauses can add conditions.
                if (t != null) {
                    value = ReflectionHelper.getFieldValue(t, column.getRef());
                    // A Fieldable whose isNull() is true is cleared to null; otherwise it is first
                    // given its column through resolve(column) before the resolver sees it.
                    if (value != null && value instanceof Fieldable) {
                        if (((Fieldable)value).isNull()) {
                            value = null;
                        } else {
                            ((Fieldable)value).resolve(column);
                        }
                    }
                }
                String resolved = resolver.resolve(column, value, params, clauses);
                // Null means the resolver skipped the column, so the result can be shorter than
                // the column list.
                if (resolved != null) {
                    ret.add(resolved);
                }
            }
        }
        // When clauses exist, one more call with the FLAG_FORCE_EXPLAIN column follows all real
        // columns, and its fragment, if any, is appended last.
        if (clauses != null && clauses.length != 0) {
            String resolved = resolver.resolve(Clauses.Clause.FLAG_FORCE_EXPLAIN, null,params, clauses);
            if (resolved != null) {
                ret.add(resolved);
            }
        }
        return ret.toArray(new String[ret.size()]);
    }
    /**
     * 辨识实体，常用在实体为主键值时
     * @param defi 表定义
     * @param t 实体对象（数组）
     * @param alias 是否要别名
     * @param params 参数
     * @return 字段表达数组
     */
    public static String identify(TableDefinition defi, Object t, boolean alias, Map<String, Object> params) {
        Object id = null;
        Clauses.Clause[] clauses = null;
        if (t != null) {
            // The entity-class check runs first; for new Long[]{3L, 5L} id stays null and only an
            // IN clause on the ID column is rendered, while new Long[]{3L} builds the condition
            // from 3 directly; an empty array also takes the IN branch.
            if (defi.getRef().isAssignableFrom(t.getClass())) {
                id = ReflectionHelper.getFieldValue(t, defi.getId().getRef());
            } else if (t.getClass().isArray()) {
                if (Array.getLength(t) == 1) {
                    id = Array.get(t, 0);
                }else {
                    // Array elements are restored as Strings for the IN clause.
                    clauses = Clauses.of(defi.getId(), Decora.IN, ArrayHelper.restore(t, String.class)).array();
                }
            } else {
                id = t;
            }
        }
        // A null t leaves id and clauses both null, so COMMON renders nothing and the result is
        // null.
        return (alias?ClauseResolver.COMMON:ClauseResolver.COMMON_ALIASLESS).resolve(defi.getId(), id, params, clauses);
    }
    /**
     * 在select语句中选择一个表全字段
     * @param defi 表定义
     * @return 字段引用数组
     */
    public static String[] select(TableDefinition defi) {
        // Every column of the table, each aliased to its field name via AS; a null definition
        // gives NONE.
        return defi == null?NONE:ergodic(defi.getAll(), null, ClauseResolver.AS, null, null);
    }

    /**
     * 在select语句中选择一些字段
     * @param cdefis 字段
     * @return 字段引用数组
     */
    public static String[] select(boolean multi, ColumnDefinition... cdefis) {
        // multi picks AS_MULTI, which uses each column's own alias, otherwise AS; cdefis must not
        // be null.
        return ergodic(Arrays.asList(cdefis), null, multi? ClauseResolver.AS_MULTI:ClauseResolver.AS, null, null);
    }
    /**
     * 在select语句中选择一些字段
     * @param projections 拟选择的字段
     * @return 字段引用数组
     */
    public static String[] select(Projections projections) {
        return projections == null?NONE:select(projections.isMulti(), projections.cdefis());
    }
    /**
     * 在from语句中选择表
     * @param tdefis 拟选择的表
     * @return 表数组
     */
    public static String[] from(TableDefinition...  tdefis) {
        if (tdefis == null) {
            return NONE;
        } else {
            String[] ret = new String[tdefis.length];
            for (int i = 0; i < tdefis.length; i++) {
                // Null entries leave null slots, so the result always has the same length as
                // tdefis.
                if (tdefis[i] != null) {
                    ret[i] = tdefis[i].toSqlReference();
                }
            }
            return ret;
        }
    }

    /**
     * 从外链拓展中寻找join语句
     * @param outer 外链拓展
     * @param linkages 所有连接关系
     * @param core 主表
     * @param params 条件参数
     * @return join列表
     */
    public static String[] leftJoins(Collection<JoinClues.JoinClue> outer, List<Linkage<ColumnDefinition>> linkages, TableDefinition[] core, Map<String, Object> params) {
        if (outer != null) {
            List<String> joins = new ArrayList<>();
            // linkages and core must be non-null whenever outer is, since both are used without
            // checks.
            List<TableDefinition> corelist = Arrays.asList(core);
            for (JoinClues.JoinClue clue:outer) {
                Linkage<ColumnDefinition> correct = null;
                for (Linkage<ColumnDefinition> linkage:linkages) {
                    // other is the table at the opposite end of the linkage from the clue's table,
                    // or null when the linkage does not touch it.
                    TableDefinition other = linkage.getSelf().getEntity().equals(clue.getTdefi())? linkage.getForeign().getEntity() : (linkage.getForeign().getEntity().equals(clue.getTdefi())? linkage.getSelf().getEntity() : null);
                    // A link to a core table wins and ends the scan; otherwise the last link
                    // passing the outer check is kept as a fallback.
                    if (corelist.contains(other)) {
                        correct = linkage;
                        break;
                    } else if (outer.contains(other)){
                        correct = linkage;
                    }
                }
                // A clue with no usable linkage is skipped without error, so there can be fewer
                // joins than clues.
                if (correct != null) {
                    String join = leftJoin(clue.getTdefi(), correct);
                    if (clue.getClauses() != null && clue.getClauses().length != 0) {
                        // The clue's own conditions, built by wheres from its entity and clauses,
                        // are joined with AND and appended after the ON condition.
                        join += " AND " + Decora.AND.simple("", CrudHelper.wheres(clue.getTdefi(), clue.getT(), clue.getClauses(), params));
                    }
                    joins.add(join);
                }
            }
            return joins.toArray(new String[joins.size()]);
        } else {
            return NONE;
        }
    }

    /**
     * 从联合查询的内联表集合中寻找join语句
     * @param needed 联合查询的内联表集合
     * @param linkages 所有连接关系
     * @param core 主表
     * @return join列表
     */
    public static String[] leftJoins(Collection<TableDefinition> needed, List<Linkage<ColumnDefinition>> linkages, TableDefinition[] core) {
        if (needed != null) {
            List<String> joins = new ArrayList<>();
            List<TableDefinition> consumed = new ArrayList<>();
            List<TableDefinition> corelist = Arrays.asList(core);
            for (TableDefinition tdefi:needed) {
                Linkage<ColumnDefinition> correct = null;
                for (Linkage<ColumnDefinition> linkage:linkages) {
                    TableDefinition other = linkage.getSelf().getEntity().equals(tdefi)? linkage.getForeign().getEntity() : (linkage.getForeign().getEntity().equals(tdefi)? linkage.getSelf().getEntity() : null);
                    // Same choice as the other leftJoins: a core link ends the scan, else the last
                    // link to another needed table is kept, so a table can join through one that
                    // is itself still needed.
                    if (corelist.contains(other)) {
                        correct = linkage;
                        break;
                    } else if (needed.contains(other)){
                        correct = linkage;
                    }
                }
                if (correct != null) {
                    joins.add(leftJoin(tdefi, correct));
                    consumed.add(tdefi);
                }
            }
            // Joined tables are removed only after the loop, so needed is not changed while being
            // iterated; needed must be modifiable, and what remains are the tables no linkage
            // reached.
            needed.removeAll(consumed);
            return joins.toArray(new String[joins.size()]);
        } else {
            return NONE;
        }
    }

    /**
     * 根据表及其一个关联构造join语句
     * @param tdefi 表
     * @param correct 表关联
     * @return 返回join
     */
    public static String leftJoin(TableDefinition tdefi, Linkage<ColumnDefinition> correct) {
        // Renders the table's SQL reference followed by an ON condition equating the foreign
        // column's qualified reference with the self column's qualified reference.
        return Decora.BLANK.simple(null, new String[]{
            tdefi.toSqlReference(),
            Decora.ON.simple(null, new String[]{
                ClauseResolver.solve(correct.getForeign(), Decora.EQ.simple(null, new String[]{correct.getSelf().toSqlReference()}))
            })
        });
    }

    /**
     * 在select或用update、delete语句中选择一些where条件
     * @param defi 表定义
     * @param t 实体对象
     * @param clauses 条件项
     * @param params 条件参数
     * @return 条件数组
     */
    public static String[] wheres(TableDefinition defi, Object t, Clauses.Clause[] clauses, Map<String, Object> params) {
        // Conditions come from each column's entity value merged with matching clauses by COMMON,
        // using qualified references.
        return ergodic(defi.getAll(), t, ClauseResolver.COMMON, params, clauses);
    }

    /**
     * 在select或用update、delete语句中选择一些where条件<br>
     * baseColumn = extColumn
     * @return 条件数组
     */
    public static String[] wheres(List<Linkage<ColumnDefinition>> linkages) {
        if (linkages != null) {
            List<String> ret = new ArrayList<>();
            for (Linkage<ColumnDefinition> linkage:linkages) {
                // Each linkage becomes the same equality that leftJoin places after ON, here
                // returned as a standalone condition.
                ret.add(ClauseResolver.solve(linkage.getForeign(), Decora.EQ.simple(null, new String[]{linkage.getSelf().toSqlReference()})));
            }
            return ret.toArray(new String[ret.size()]);
        } else {
            return NONE;
        }
    }

    /**
     * 在select或用update、delete语句中选择一些where条件<br>
     * @return 条件数组
     */
    public static String[] wheres(Collection<JoinClues.JoinClue> innerlist, Map<String, Object> params) {
        if (innerlist != null) {
            List<String> ret = new ArrayList<>();
            for (JoinClues.JoinClue clue:innerlist) {
                // Null clues are skipped and every clue's conditions are added to one flat list,
                // with no grouping per table.
                if (clue != null) {
                    Collections.addAll(ret, wheres(clue.getTdefi(), clue.getT(), clue.getClauses(), params));
                }
            }
            return ret.toArray(new String[ret.size()]);
        } else {
            return NONE;
        }
    }

    /**
     * 在update语句中选择一些set条件
     * @param defi 表定义
     * @param t 实体对象
     * @param params 条件参数
     * @return set条件数组
     */
    public static String[] sets(TableDefinition defi, Object t, Map<String, Object> params) {
        // Uses getFields rather than getAll as the other builders do, and passes no clauses, so
        // only entity values become assignments, each with " = " whatever the column's decorator.
        return ergodic(defi.getFields(), t, ClauseResolver.ASSIGN, params, null);
    }

    /**
     * 在insert语句中选择列
     * @param defi 表定义
     * @param t 实体对象
     * @return insert语句列
     */
    public static String[] columns(TableDefinition defi, Object t) {
        // Same column list and transform test as values, so both arrays line up position by
        // position for the same entity.
        return ergodic(defi.getAll(), t, ClauseResolver.COLUMNS, null, null);
    }

    /**
     * 在insert语句中选择值
     * @param defi 表定义
     * @param t 实体对象（数组）
     * @param params 条件参数
     * @return 字段表达数组
     */
    public static String[] values(TableDefinition defi, Object t, Map<String, Object> params) {
        // Each present value is rendered with BLANK and the params map; no clauses are passed, so
        // only entity values count.
        return ergodic(defi.getAll(), t, ClauseResolver.VALUES, params, null);
    }
}
