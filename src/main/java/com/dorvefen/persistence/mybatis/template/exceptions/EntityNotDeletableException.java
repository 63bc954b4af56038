/*
 * Unchecked exception whose message names an entity class and the SoftDeletable interface it must
 * implement for soft delete methods.
 */
package com.dorvefen.persistence.mybatis.template.exceptions;

import com.dorvefen.persistence.mybatis.bean.SoftDeletable;

import java.text.MessageFormat;

/**
 * 实体类未实现逻辑删除
 */
public class EntityNotDeletableException extends RuntimeException {
    public EntityNotDeletableException(Class<?> clz) {
        // A null class gives an empty name in the message instead of failing.
        super(MessageFormat.format("Entity {0} did not implement {1}, it is necessary while using soft delete method", clz== null?"":clz.getName(), SoftDeletable.class.getName()));
    }
}
