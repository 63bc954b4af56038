/*
 * Exception for an entity class with no table definition, passing the parent a kind label, the
 * class and @Table.
 */
package com.dorvefen.persistence.mybatis.template.exceptions;

import com.dorvefen.persistence.common.definition.exceptions.EntityNotDefinedException;

/**
 * 表定义缺失异常
 */
public class TableNotDefinedException extends EntityNotDefinedException {
    public TableNotDefinedException(Class<?> clz) {
        super("Table", clz, "@Table");
    }
}
