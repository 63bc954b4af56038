/*
 * Test entity for the label table, with an id key and a decorated text column;
 * PersistenceMapperTest saves labels, queries them by part of their text and updates one.
 */
package com.dorvefen.persistence.app.table;

import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;
import com.dorvefen.persistence.mybatis.util.Decora;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A table whose text column is matched with LIKE. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Table("label")
public class Label {
    @Column(type = Column.Type.ID)
    private Long id;
    @Column(decorator = Decora.LIKE)
    private String text;
}
