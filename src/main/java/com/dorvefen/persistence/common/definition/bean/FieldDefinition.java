/*
 * Describes one mapped field: its column name, its Java field, its annotation, an optional
 * dictionary category and the entity that owns it. The column name comes from a FieldResolver, and
 * the owning entity is set later, when EntityDefinition.addField runs. Equality and name matching
 * depend on the bean reference, which exists only once both the entity and the Java field are
 * present.
 */
package com.dorvefen.persistence.common.definition.bean;

import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * 数据模型定义
 */
public class FieldDefinition<A extends Annotation, ED extends EntityDefinition> {

    protected ED entity;

    /**
     * db列名、字段名
     */
    protected String name;

    protected Field ref;

    protected A annotation;

    protected DictCategory category = null;

    /**
     * Making the field accessible lets private fields be read and written by reflection; without a
     * resolver the name stays null.
     */
    public FieldDefinition(A annotation, Field ref, FieldResolver<A> resolver) {
        this.ref = ref;
        if (this.ref != null) {
            this.ref.setAccessible(true);
        }
        this.annotation = annotation;
        if (resolver != null) {
            this.name = resolver.resolveName(annotation, ref);
        }
    }

    public ED getEntity() {
        return entity;
    }

    public void setEntity(ED entity) {
        this.entity = entity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Field getRef() {
        return ref;
    }

    public void setRef(Field ref) {
        this.ref = ref;
    }

    public A getAnnotation() {
        return annotation;
    }

    public void setAnnotation(A annotation) {
        this.annotation = annotation;
    }

    public DictCategory getCategory() {
        return category;
    }

    public void setCategory(DictCategory category) {
        this.category = category;
    }

    /**
     * Matches without regard to case against the column name, the Java field name or the bean
     * reference; name and ref must not be null.
     */
    public boolean is(String name) {
        return this.name.equalsIgnoreCase(name) || this.ref.getName().equalsIgnoreCase(name) || this.toBeanReference().equalsIgnoreCase(name);
    }

    /**
     * The bean reference is the prefix from Linkage.toBeanPrefix for the entity's class followed
     * by the field name, and an empty string until both entity and ref are set.
     */
    public String toBeanReference() {
        return entity == null || ref == null ? "" : Linkage.toBeanPrefix(entity.getRef()) + ref.getName();
    }

    /**
     * Compares bean references, so two fields not yet attached to an entity both give "" and count
     * as equal; the other object may be this class or a subclass of it.
     */
    @Override
    public boolean equals(Object that) {
        return that != null && this.getClass().isAssignableFrom(that.getClass()) && this.toBeanReference().equals(((FieldDefinition) that).toBeanReference());
    }

    public interface FieldResolver<A extends Annotation> {
        String resolveName(A annotation, Field field);
    }
}
