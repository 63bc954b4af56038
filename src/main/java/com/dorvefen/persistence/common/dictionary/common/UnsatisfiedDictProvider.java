/*
 * Stores dictionary values as "category:code" strings and reads them back. Subclasses provide
 * byCode, and they also provide complete, which keep uses when a value has no code. The separator
 * can be changed by overriding getKeepingSplitor.
 */
package com.dorvefen.persistence.common.dictionary.common;

public abstract class UnsatisfiedDictProvider implements DictProvider {

    protected static String defaultKeepingSplitor = ":";

    protected String getKeepingSplitor() {
        return defaultKeepingSplitor;
    }

    /**
     * The category argument is ignored and replaced by the text before the first separator. The
     * code starts one character after the separator, so "gender:M" calls byCode("gender", "M"). A
     * null string, or one without a separator, gives null.
     */
    @Override
    public DictValue provide(String category, String rawCode) {
        int idx = -1;
        if (rawCode != null && (idx = rawCode.indexOf(getKeepingSplitor())) >= 0) {
            category = rawCode.substring(0, idx);
            String code = rawCode.substring(idx + 1);
            return byCode(category, code);
        }

        return null;
    }

    public abstract DictValue byCode(String category, String code);

    /**
     * A value with a null or empty code is passed through complete first; category "gender" with
     * code "M" is kept as "gender:M". A null value gives null.
     */
    @Override
    public String keep(DictValue value) {
        if (value != null) {
            if (value.getCode() == null || value.getCode().toString().isEmpty()) {
                value = complete(value);
            }
            return value.getCategory() + getKeepingSplitor() + value.getCode();
        }
        return null;
    }

}
