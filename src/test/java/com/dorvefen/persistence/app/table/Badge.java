/*
 * Table entity in the persistence schema, with only an id key column.
 */
package com.dorvefen.persistence.app.table;

import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

/** Linked to no other table. */
@Table(value = "badge", schema = "persistence")
public class Badge {
    @Column(type = Column.Type.ID)
    private Long id;
}
