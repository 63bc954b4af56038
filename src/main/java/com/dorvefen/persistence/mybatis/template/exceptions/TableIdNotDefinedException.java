/*
 * Exception for an entity class with no ID column, passing the parent a kind label, the class and
 * the expected annotation.
 */
package com.dorvefen.persistence.mybatis.template.exceptions;

import com.dorvefen.persistence.common.definition.exceptions.EntityIdNotDefinedException;

/**
 * 实体未定义主键
 */
public class TableIdNotDefinedException extends EntityIdNotDefinedException {
    public TableIdNotDefinedException(Class<?> clz) {
        super("Column", clz, "@Column(type = Column.Type.ID)");
    }
}
