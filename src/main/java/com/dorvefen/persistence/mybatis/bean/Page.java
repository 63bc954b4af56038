/*
 * Paging and ordering state passed to the mapper as $page. Callers set the page number and page
 * size, and setRowCount stores the total and recomputes pageCount. getOffset and getCurrentRow
 * derive the slice to read from these values, and most setters return this so calls can be
 * chained.
 */
package com.dorvefen.persistence.mybatis.bean;

import com.dorvefen.persistence.PersistenceDefault;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page implements Serializable {

    private static final long serialVersionUID = -6326613430908582323L;

    public Page() {
        // Takes the configured default page size, or 20 when PersistenceDefault has no properties.
        this(PersistenceDefault.properties() == null ? 20 : PersistenceDefault.properties().getDefaultPageSize());
    }

    public Page(int pageSize) {
        this.pageSize = pageSize;
    }
    private int     pageSize  = 20;
    private int     rowCount  = 999;
    private int     pageCount;
    private Integer page;

    private List<Order> orderList = new ArrayList<Order>();

    public Page addOrder(Order... orders) {
        for (Order order : orders)
            orderList.add(order);
        return this;
    }

    public Page addOrder(String column, Order.Scending scending) {
        orderList.add(new Order(column, scending));
        return this;
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    public Page setOrderList(List<Order> orderList) {
        if (orderList != null)
            this.orderList = orderList;
        return this;
    }

    /**
     * Page numbers start at 1: page 3 with pageSize 20 gives offset 40, and page 0 or below gives
     * 0.
     */
    public int getOffset() {
        return page > 0 ? (page - 1) * pageSize : 0;
    }

    /**
     * Rows on this page: a full pageSize unless it runs past rowCount; page 3, pageSize 20,
     * rowCount 45 gives 45 - 40 = 5.
     */
    public int getCurrentRow() {
        return page * pageSize > rowCount ? (rowCount - getOffset() > 0 ? (rowCount - getOffset()) : 0) : pageSize;
    }

    public Integer getPage() {
        return page;
    }

    public Page setPage(Integer page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Page setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        // Ceiling division: rowCount 45 and pageSize 20 give 2 + 1 = 3 pages; a pageSize of 0
        // throws ArithmeticException.
        this.pageCount = this.rowCount / pageSize + (this.rowCount % pageSize == 0 ? 0 : 1);
    }

    public int getPageCount() {
        return pageCount;
    }

    public Page setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

}
