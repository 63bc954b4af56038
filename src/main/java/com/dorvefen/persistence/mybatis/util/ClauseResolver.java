/*
 * Turns a column definition, an entity value and optional query clauses into one SQL fragment,
 * each constant holding a Resolver strategy for one statement part: conditions, SET assignments,
 * aliased select items, insert columns or insert values. CrudHelper.ergodic runs every column of a
 * table through one constant and drops null results, so returning null leaves the column out. The
 * static transform rules decide which values count as absent, and the static empty indicator lets
 * callers ask for a stored empty string until solid() fixes it.
 */
package com.dorvefen.persistence.mybatis.util;

import com.dorvefen.persistence.common.definition.bean.Fieldable;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.template.Clauses;

import java.util.Map;

/**
 * 条件解析器
 *
 */

public enum ClauseResolver {
    /**
     * 通常项赋值，规则如下<br>
     * 1.有对应列的查询条件时，实体值并入该条件，以条件解释赋值<br>
     * 2.否则以实体值赋值
     */
    COMMON(new CommonResolver(true)),
    /**
     * 通常项赋值，规则如下<br>
     * 1.有对应列的查询条件时，实体值并入该条件，以条件解释赋值<br>
     * 2.否则以实体值赋值<br>
     * 3.无别名
     */
    COMMON_ALIASLESS(new CommonResolver(false)),
    /**
     * 更新项赋值<br>
     * 实体值转换后非空时以 = 赋值，不论列的修饰
     */
    ASSIGN(new Resolver() {
        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            // The value is transformed once and reassigned, then written with EQ; clauses and the
            // column's annotated decorator are ignored, so every column gets a plain equality
            // assignment.
            return (value = transform(value)) == null?null:solve(column, Decora.EQ.full(params, column, null, value));
        }
    }),
    /**
     * 选择项附别名赋值
     */
    AS(new Resolver() {
        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            // Ignores value and clauses, always emitting the qualified reference aliased to the
            // quoted name of the mapped field.
            return column.toSqlReference() + Decora.AS.simple(null, new String[]{Decora.DBQUOTE.simple(null, new String[]{column.getRef().getName()})});
        }
    }),
    /**
     * 选择项附别名赋值
     */
    AS_MULTI(new Resolver() {
        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            String alias = column.toAlias();
            // Like AS but uses the column's own alias; a null or empty alias leaves the bare
            // reference with no AS part.
            return column.toSqlReference() + (alias == null || alias.isEmpty() ? "" : Decora.AS.simple(null, new String[]{Decora.DBQUOTE.simple(null, new String[]{alias})}));
        }
    }),
    /**
     * 列名赋值<br>
     * 实体值转换后非空时取列名
     */
    COLUMNS(new Resolver() {
        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            // Uses the same transform test as VALUES, so for one entity the insert column list and
            // value list keep the same length and order.
            return transform(value) ==null?null:column.getName();
        }
    }),
    /**
     * 属性值赋值<br>
     * 实体值转换后非空时生成值表达
     */
    VALUES(new Resolver() {
        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            return (value = transform(value)) == null?null:Decora.BLANK.full(params, column,null, value);
        }
    });

    private Resolver resolver;

    ClauseResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    /**
     * 空值标志，默认-
     */
    private static String EMPTY_INDICATOR = "-";
    /**
     * 是否固定
     */
    private static boolean solid = false;

    /**
     * 设置空值标志，实际项目中需要空值可以用-替代
     * @param indicator 设置的标志，如-
     */
    public static void setEmptyIndicator(String indicator) {
        // After solid() this call is silently ignored, so the indicator in place at that moment
        // stays for the whole class.
        if (!solid) {
            EMPTY_INDICATOR = indicator;
        }
    }

    /**
     * 获得空值标志，实际项目中需要空值可以用-替代
     */
    public static String getEmptyIndicator() {
        return EMPTY_INDICATOR;
    }

    /**
     * 空值标志固定下来，使{@link #setEmptyIndicator(String)}无效
     */
    public static void solid() {
        solid = true;
    }
    /**
     * 转换实际值
     * @param value 待转换的值
     * @return 转换的实际值，null将跳过对应操作
     */
    public static Object transform(Object value) {
        // A Fieldable counts as absent when isNull() is true and is otherwise passed through
        // whole.
        if (value instanceof Fieldable) {
            return ((Fieldable)value).isNull()?null:value;
        } else {
            // With the default indicator, "-" becomes "" (store an empty string), "" becomes null
            // (skip the column), and anything else, including null, comes back unchanged.
            return EMPTY_INDICATOR.equals(value)?"":("".equals(value)?null:value);
        }
    }
    /**
     * 转换实际值
     * @param value 待转换的值
     * @param clause 可能为值补偿的条件
     * @return 转换的实际值，null将跳过对应操作
     */
    public static Object transform(Object value, Clauses.Clause clause) {
        // An ISNULL clause forces "" so CommonResolver always has a non-null value to add and
        // explains the clause even when the entity field is empty.
        if (clause != null && Decora.ISNULL.equals(clause.getDecorator())) {
            return "";
        }
        return transform(value);
    }
    /**
     * 查询条件数组中找到对应列的条件
     * @param clauses 条件数组
     * @param column 找寻的列
     * @return 找到项，未找到返回null
     */
    public static Clauses.Clause pick(Clauses.Clause[] clauses, ColumnDefinition column) {
        if (clauses != null && column != null) {
            for (Clauses.Clause clause:clauses) {
                // A clause matches by bare column name, qualified SQL reference or bean reference;
                // the first match in array order wins and null entries are skipped.
                if (clause != null && (column.getName().equals(clause.getColumn()) || column.toSqlReference().equals(clause.getColumn()) || column.toBeanReference().equals(clause.getColumn()))) {
                    return clause;
                }
            }
        }
        return null;
    }
    /**
     * 拼语句，为列加上表名
     * @param column 列
     * @param clause 条件赋值
     * @return 拼接整体
     */
    public static String solve(ColumnDefinition column, String clause) {
        return solve(true, column, clause);
    }
    /**
     * 拼语句，为列加上表名
     * @param column 列
     * @param clause 条件赋值
     * @return 拼接整体
     */
    public static String solve(boolean alias, ColumnDefinition column, String clause) {
        // Null or empty clause text yields null so the column is dropped; alias chooses the
        // qualified reference over the bare column name as prefix.
        return clause == null || clause.isEmpty() ? null : (alias ? column.toSqlReference() : column.getName()) + Decora.BLANK.simple(null, new String[]{clause});
    }
    public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
        return resolver.resolve(column, value, params, clauses);
    }

    public static class CommonResolver implements Resolver {
        private boolean alias = true;
        /**
         * true prefixes the qualified reference, false the bare name; COMMON and COMMON_ALIASLESS
         * differ only here.
         */
        public CommonResolver(boolean alias) {
            this.alias = alias;
        }

        @Override
        public String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses) {
            Clauses.Clause clause = pick(clauses, column);
            value = transform(value, clause);
            // A matching clause takes precedence: the entity value is merged into it and the
            // clause explains the whole condition with the column's annotated decorator, or BLANK
            // without annotation.
            if (clause != null) {
                if (value != null) {
                    clause.addValue(value);
                }
                if (clause.hasValue()) {
                    if (column.getAnnotation() != null) {
                        return solve(alias, column, clause.explain(column.getAnnotation().decorator(), params, null));
                    } else {
                        return solve(alias, column, clause.explain(Decora.BLANK, params, null));
                    }
                }
            }
            // With no clause holding values, the entity value alone is rendered with the same
            // decorator choice; with neither, the column yields null.
            if (value != null) {
                return solve(alias, column, (column.getAnnotation() != null ? column.getAnnotation().decorator() : Decora.BLANK).full(params, column, null, value));
            }
            return null;
        }
    }

    /**
     * 引用解析
     */
    public interface Resolver {
        /**
         * 解析字段
         * @param column 字段
         * @param value 字段值
         * @param params 参数
         * @param clauses 条件
         * @return 最终生成语句
         */
        String resolve(ColumnDefinition column, Object value, Map<String, Object> params, Clauses.Clause[] clauses);
    }
}
