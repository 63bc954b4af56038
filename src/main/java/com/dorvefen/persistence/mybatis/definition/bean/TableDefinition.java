/*
 * Table metadata from @Table that adds an optional schema to the inherited name and alias, so
 * lookups and SQL references can be schema-qualified.
 */
package com.dorvefen.persistence.mybatis.definition.bean;

import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;
import com.dorvefen.persistence.mybatis.template.JoinClues;
import com.dorvefen.persistence.mybatis.util.Decora;

/**
 * 实体定义
 */
public class TableDefinition extends EntityDefinition<Table, ColumnDefinition> {

    // 同表名不同架构schema
    protected String schema = "";

    public TableDefinition(Table annotation, Class ref, EntityDefinition.EntityResolver<Table, ColumnDefinition> resolver) {
        super(annotation, ref, resolver);
        // Without a schema in the annotation the field stays empty and references are unqualified.
        if (!annotation.schema().isEmpty())
            schema = annotation.schema();
    }

    @Override
    public boolean is(String name) {
        if (name != null) {
            // The text before the first dot must equal the schema: "s1.t_user" matches only when
            // schema is s1 and the rest matches this table; names without a dot ignore the schema.
            int p = name.indexOf(".");
            if (p >= 0)
                return name.substring(0, p).equals(schema) && super.is(name.substring(p + 1));
        }
        return super.is(name);
    }

    public String toSqlReference() {
        return (schema.isEmpty() ? "" : schema + ".") + Decora.BLANK.simple(null, new String[] {name,alias});
    }

    @Override
    public boolean equals(Object that) {
        // A JoinClue counts as equal when its table definition equals this one.
        if (that != null && that instanceof JoinClues.JoinClue)
            return super.equals(((JoinClues.JoinClue) that).getTdefi());
        return super.equals(that);
    }

}
