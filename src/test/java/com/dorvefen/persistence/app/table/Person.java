/*
 * Test entity for the person table, read by the mapper and definitions tests. Columns come from
 * the annotated fields: id is the key, gender holds a dictionary value of category gender, and
 * nickname goes through the nested Upper handler named in @Results. Upper upper-cases values on
 * write, while its three read methods return the stored text unchanged.
 */
package com.dorvefen.persistence.app.table;

import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Table("person")
@Results(@Result(property = "nickname", typeHandler = Person.Upper.class))
public class Person {
    @Column(type = Column.Type.ID)
    private Long id;
    @Column
    private String name;
    @Column
    private String city;
    @Column
    private Integer age;
    /**
     * Dictionary column; the tests expect it stored as category and code, such as "gender:f".
     */
    @Column
    @DictCategory("gender")
    private DictValue<String, String> gender;
    @Column
    private String nickname;

    /**
     * Sets only the name; every other field stays null.
     */
    public Person(String name) {
        this.name = name;
    }

    /** Writes its values in upper case. */
    public static class Upper extends BaseTypeHandler<String> {
        @Override
        public void setNonNullParameter(PreparedStatement ps, int i, String parameter, JdbcType jdbcType) throws SQLException {
            // BaseTypeHandler routes null parameters elsewhere, so parameter is non-null here and
            // toUpperCase needs no check.
            ps.setString(i, parameter.toUpperCase());
        }

        @Override
        public String getNullableResult(ResultSet rs, String columnName) throws SQLException {
            return rs.getString(columnName);
        }

        @Override
        public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
            return rs.getString(columnIndex);
        }

        @Override
        public String getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
            return cs.getString(columnIndex);
        }
    }
}
