/*
 * Table entity whose ownerId is both a column and a foreign key to Person.id, with brand as a
 * plain column. Lombok supplies the accessors and the constructors.
 */
package com.dorvefen.persistence.app.table;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.annotation.Fks;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Named after its class and fields. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Table
public class Car {
    @Column(type = Column.Type.ID)
    private Long id;
    @Column
    @Fks(@Fk("Person.id"))
    private Long ownerId;
    @Column
    private String brand;
}
