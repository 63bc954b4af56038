package com.dorvefen.persistence.app.invalid.dict;

import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

/** A dictionary category on a field that is not a DictValue. */
@Table
public class BadDict {
    @Column
    @DictCategory("gender")
    private String gender;
}
