/*
 * Contract for a value that is filled from a field definition and reports its value and whether it
 * is null.
 */
package com.dorvefen.persistence.common.definition.bean;

public interface Fieldable {

    void resolve(FieldDefinition definition);

    boolean isNull();

    Object val();
}
