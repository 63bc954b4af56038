/*
 * Declares one no-argument delete() for entities supporting soft deletion.
 */
package com.dorvefen.persistence.mybatis.bean;

/**
 * 软删除接口
 */
public interface SoftDeletable {

    void delete();

}
