/*
 * Test dictionary provider. Lookups return gender values, and completion derives a code from a
 * value. byCode ignores the category it is given.
 */
package com.dorvefen.persistence.app;

import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.common.dictionary.common.UnsatisfiedDictProvider;

/** Dictionary of the category "gender": code f is female, code m is male. */
public class GenderDict extends UnsatisfiedDictProvider {

    public static DictValue<String, String> of(String code) {
        DictValue<String, String> value = new DictValue<>("gender", code);
        // Any code other than f or m gets a null value.
        value.setValue("f".equals(code) ? "female" : "m".equals(code) ? "male" : null);
        return value;
    }

    @Override
    public DictValue byCode(String category, String code) {
        // The category argument is not used; every lookup is treated as gender.
        return of(code);
    }

    @Override
    public DictValue complete(DictValue value) {
        // Reverse lookup: the value female gives f, and any other value, null included, gives m.
        value.setCode("female".equals(value.getValue()) ? "f" : "m");
        return value;
    }
}
