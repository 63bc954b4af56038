/*
 * Unchecked exception for a class whose definition has no id field; the message gives what was
 * being defined, the class name and the annotation hint.
 */
package com.dorvefen.persistence.common.definition.exceptions;

import java.text.MessageFormat;

public class EntityIdNotDefinedException extends RuntimeException {

    public EntityIdNotDefinedException(String what, Class<?> clz, String hint) {
        // A null class appears as an empty name in the message.
        super(MessageFormat.format("{0} definition of Id not found for class {1}, annotation \"{2}\" is needed ", what, clz == null ? "" : clz.getName(), hint));
    }
}
