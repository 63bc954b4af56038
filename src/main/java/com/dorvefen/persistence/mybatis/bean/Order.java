/*
 * Serializable sort instruction that pairs a column name with a direction; Page keeps a list of
 * these as its ordering.
 */
package com.dorvefen.persistence.mybatis.bean;

import java.io.Serializable;

public class Order implements Serializable {

    private static final long serialVersionUID = -4831640840878309022L;

    public enum Scending {
        ASC, DESC
    }

    public Order() {
    }

    public Order(String column, Scending scending) {
        this.column = column;
        this.scending = scending;
    }

    /**
     * Both stay null after the no-argument constructor until the setters fill them.
     */
    private String     column;
    private Scending   scending;

    public Scending getScending() {
        return scending;
    }
    public void setScending(Scending scending) {
        this.scending = scending;
    }
    public String getColumn() {
        return column;
    }
    public void setColumn(String column) {
        this.column = column;
    }
}
