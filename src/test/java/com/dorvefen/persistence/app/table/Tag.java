package com.dorvefen.persistence.app.table;

import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

/** A table without an id column. */
@Table("tag")
public class Tag {
    @Column
    private String label;
}
