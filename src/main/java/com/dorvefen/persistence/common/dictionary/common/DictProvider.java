/*
 * Contract for dictionary lookups: complete a partial value, rebuild a value from its stored
 * string, and turn a value into its stored string.
 */
package com.dorvefen.persistence.common.dictionary.common;

public interface DictProvider<C, V> {

    DictValue<C, V> complete(DictValue<C, V> value);

    DictValue<C, V> provide(String category, String value);

    String keep(DictValue<C, V> value);

}
