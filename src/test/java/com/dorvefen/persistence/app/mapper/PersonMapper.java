/*
 * Besides the generic CRUD methods, maps a stored procedure call. Its VARCHAR output parameter is
 * written into the holder's gender property as a DictValue.
 */
package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.StatementType;

public interface PersonMapper extends PersistenceMapper<Person, Long> {
    /** Sets the holder's gender from the output parameter of a stored procedure. */
    @Select("{CALL gender_code(#{gender, mode=OUT, jdbcType=VARCHAR, javaType=com.dorvefen.persistence.common.dictionary.common.DictValue})}")
    @Options(statementType = StatementType.CALLABLE)
    void genderCode(Person holder);
}
