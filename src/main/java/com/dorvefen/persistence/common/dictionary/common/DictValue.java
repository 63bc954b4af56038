/*
 * A serializable value object with three fields, generic in the types of its code and value. The
 * two-argument constructor leaves the value null, to be set afterwards, as GenderDict.of does.
 */
package com.dorvefen.persistence.common.dictionary.common;

import java.io.Serializable;

/**
 * A dictionary entry: the category it belongs to, its code and its value.
 */
public class DictValue<C, V> implements Serializable {

    /**
     * Fixed, so serialized entries stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name of the dictionary this entry belongs to, such as "gender".
     */
    private String category;
    /**
     * The stored code, such as "f".
     */
    private C code;
    /**
     * The readable value for the code, such as "female".
     */
    private V value;

    public DictValue() {
    }

    public DictValue(String category, C code) {
        this.category = category;
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public C getCode() {
        return code;
    }

    public void setCode(C code) {
        this.code = code;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
