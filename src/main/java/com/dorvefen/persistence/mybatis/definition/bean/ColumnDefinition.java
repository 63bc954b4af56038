/*
 * Column metadata built from a @Column field, offering the names by which SQL and result aliases
 * refer to it. Each form falls back to the bare column name when no owning entity is set.
 */
package com.dorvefen.persistence.mybatis.definition.bean;

import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.util.Decora;

import java.lang.reflect.Field;

/**
 * 列定义
 */
public class ColumnDefinition extends FieldDefinition<Column, TableDefinition> implements Decora.NameCarrier {

    /**
     * SubDevelopers gives "SubDevelopers_", and null gives no prefix.
     */
    public static String toAliasPrefix(Class<?> clz) {
        return clz == null ? "" : clz.getSimpleName() + "_";
    }

    public ColumnDefinition(Column annotation, Field ref, FieldDefinition.FieldResolver<Column> resolver) {
        super(annotation, ref, resolver);
    }

    /**
     * alias.column 或 column
     * 
     * @return
     */
    public String toSqlReference() {
        return entity == null ? name : entity.getAlias() + "." + name;
    }

    /**
     * Class_xxxx
     * 
     * @return
     */
    public String toAlias() {
        // Uses the Java field name, not the column name: field parentId on SubDevelopers gives
        // SubDevelopers_parentId.
        return entity == null ? name : toAliasPrefix(entity.getRef()) + ref.getName();
    }

    /**
     * 判断字段是否拥有该名称
     * 
     * @param name
     * @return
     */
    @Override
    public boolean is(String name) {
        // Matches the inherited names, the exact alias.column form, or the class-prefixed alias
        // ignoring case.
        return super.is(name) || toSqlReference().equals(name) || toAlias().equalsIgnoreCase(name);
    }

    /**
     * 默认使用{@link #toBeanReference()}
     * 
     * @return
     */
    @Override
    public String toKey() {
        return toBeanReference();
    }

    /**
     * alias_column 或 column
     */
    @Override
    public String getCarriedName() {
        // A table alias t and column parent_id give t_parent_id.
        return entity == null ? name : entity.getAlias() + "_" + name;
    }
}
