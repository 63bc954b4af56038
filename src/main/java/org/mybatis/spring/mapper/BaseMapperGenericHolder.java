/*
 * Static registry from a class to a reflective Type; put stores or replaces, get returns null for
 * a null or unregistered class.
 */
package org.mybatis.spring.mapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BaseMapperGenericHolder {
    /**
     * Keyed by class name, so same-named classes from different class loaders share an entry.
     */
    private static Map<String, Type> generic = new HashMap<>();

    public static Type get(Class clz) {
        if(clz != null) return generic.get(clz.getName());
        return null;
    }

    public static void put(Class clz, Type type) {
        generic.put(clz.getName(), type);
    }
}
