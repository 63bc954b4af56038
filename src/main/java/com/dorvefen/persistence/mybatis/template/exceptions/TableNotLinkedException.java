/*
 * Unchecked exception listing table names that are not linked, built from either a collection or
 * varargs.
 */
package com.dorvefen.persistence.mybatis.template.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

/**
 * 表未连接异常
 */
public class TableNotLinkedException extends RuntimeException {
    public TableNotLinkedException(Collection<String> tables) {
        // A null collection becomes an empty array, so the message shows [] rather than null.
        this(tables == null? new String[0]:tables.toArray(new String[0]));
    }
    public TableNotLinkedException(String... tables) {
        super(MessageFormat.format("Tables {0} are not linked!", Arrays.toString(tables)));
    }
}
