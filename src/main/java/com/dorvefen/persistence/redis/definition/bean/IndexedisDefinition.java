/*
 * Wraps an indexed field and turns its values into the strings used in index keys. A configured
 * Stringifier takes precedence. Otherwise dictionary values go through the registered dictionary
 * provider when one exists, and any other value through toString.
 */
package com.dorvefen.persistence.redis.definition.bean;

import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.redis.common.serialization.DictSerialization;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.lang.reflect.Field;

public class IndexedisDefinition extends FieldDefinition<Indexedis, EntitedisDefinition> {

    private Stringifier stringifier = null;

    public IndexedisDefinition(Indexedis annotation, Field ref, FieldResolver<Indexedis> resolver) {
        super(annotation, ref, resolver);
        // Only a class other than the bare interface is instantiated; if newInstance fails the
        // trace is printed and stringifier stays null, so the fallback path below applies.
        if (!Stringifier.class.equals(annotation.stringifier())) {
            try {
                stringifier = annotation.stringifier().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public String stringify(Object value) {
        if (stringifier != null) {
            return stringifier.stringify(value);
        } else {
            if (value instanceof DictValue) {
                DictValue dictValue = (DictValue) value;
                // A dictionary value with no category of its own takes this definition's category
                // value, which changes the passed object itself.
                if ((dictValue.getCategory() == null || dictValue.getCategory().isEmpty()) && category != null) {
                    dictValue.setCategory(category.value());
                }
                // Without a registered provider a dictionary value falls through to toString like
                // any other value.
                if (DictSerialization.getDictProvider() != null) {
                    return DictSerialization.getDictProvider().keep(dictValue);
                }
            }

            return value == null ? null : value.toString();
        }
    }

}
