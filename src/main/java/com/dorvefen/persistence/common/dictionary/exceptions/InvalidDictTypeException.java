/*
 * Unchecked exception for a field whose type is not DictValue; the message names the field as
 * DeclaringClass#field and asks for DictValue instead.
 */
package com.dorvefen.persistence.common.dictionary.exceptions;

import com.dorvefen.persistence.common.dictionary.common.DictValue;

import java.lang.reflect.Field;
import java.text.MessageFormat;

public class InvalidDictTypeException extends RuntimeException {

    public InvalidDictTypeException(Field field) {
        super(MessageFormat.format("Invalid dict type {0}#{1}, please use {2} instead!", field.getDeclaringClass().getName(), field.getName(), DictValue.class.getName()));
    }
}
